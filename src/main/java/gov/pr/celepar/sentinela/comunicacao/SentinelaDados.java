package gov.pr.celepar.sentinela.comunicacao;

import gov.pr.celepar.sentinela.dao.SegurancaDAO;
import gov.pr.celepar.sentinela.dao.factory.DAOFactory;
import gov.pr.celepar.sentinela.pojo.Usuario;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SentinelaDados implements SentinelaDadosInterface {

    private static final Log logger = LogFactory.getLog(SentinelaDados.class);

    /**
     * The constructor is package-private, so callers outside this package must go through
     * getInstance.
     */
    SentinelaDados() {
    }

    /**
     * Retorna a interface do serviço
     * 
     * <p>
     * Instancia a implementação da interface. (Esta é a classe que serve o serviço)
     * 
     * @return Uma instância da implementação do serviço
     */
    public static SentinelaDadosInterface getInstance() {
        // A new instance is made on every call; nothing is cached, and the constructor takes no
        // state, so instances are interchangeable.
        return new SentinelaDados();
    }

    /**
     * Retorna o nome de um dado usuário
     * 
     * @param codigo
     *            O código do usuário
     * @return O nome do usuário, ou nulo se ele não existir
     * 
     */
    @Deprecated
    public String getNomeUsuario(long codigo) {
        String retorno = null;

        // Any exception is logged and yields null, so null can mean either "no user" or "lookup
        // failed".
        try {
            retorno = DAOFactory.getDAOFactory().getSegurancaDAO().getNomeUsuarioByCodigo(codigo);
        } catch (Exception e) {
            logger.error("", e);
        }
        return retorno;
    }

    /**
     * Retorna o nome de um dado usuário
     * 
     * @param codigos
     *            O código dos usuários
     * @return O nome do usuário, ou nulo se ele não existir
     * 
     */
    public String[] getNomesUsuarios(long[] codigos) {
        String[] retorno = null;
        String nome = null;
        if (codigos != null) {
            int size = codigos.length;
            retorno = new String[size];
            // Each index i of the result matches codigos[i], so walking backwards does not change
            // the order. A lookup that throws leaves that slot null and the loop carries on. A
            // null input gives null; an empty array gives an empty array.
            for (int i = size - 1; i > -1; i--) {
                try {
                    // The DAO chain is looked up again for each element rather than once before
                    // the loop.
                    nome = DAOFactory.getDAOFactory().getSegurancaDAO().getNomeUsuarioByCodigo(codigos[i]);
                    retorno[i] = nome;
                } catch (Exception e) {
                    logger.error("", e);
                }
            }
        }
        return retorno;
    }

    /**
     * Retorna o nome de um dado usuário
     * 
     * @param codigos
     *            O código dos usuários
     * @return O nome do usuário, ou nulo se ele não existir
     * 
     */
    public Map<Long, String> getNomesUsuarios(List<Long> codigos) {
        Map<Long, String> retorno = null;
        String nome = null;
        if (codigos != null) {
            retorno = new HashMap<Long, String>();
            // A null code is skipped silently. Duplicate codes share one key, so {5, 5} gives one
            // entry. A code whose lookup throws is left out of the map, so callers should use
            // containsKey, not the list size.
            for (Long codigo : codigos) {
                if (codigo != null) {
                    try {
                        nome = DAOFactory.getDAOFactory().getSegurancaDAO().getNomeUsuarioByCodigo(codigo);
                        retorno.put(codigo, nome);
                    } catch (Exception e) {
                        logger.error("", e);
                    }
                }
            }
        }
        return retorno;
    }

    /**
     * Retorna o e-mail de um dado usuário
     * 
     * @param codigo
     *            O código do usuário
     * @return O e-mail do usuário
     * 
     */
    public String getEmailUsuario(long codigo) {
        String retorno = null;

        try {
            retorno = DAOFactory.getDAOFactory().getSegurancaDAO().getEmailUsuarioByCodigo(codigo);
        } catch (Exception e) {
            logger.error("", e);
        }
        return retorno;
    }

    /**
     * Retorna o e-mail de um dado usuário
     * 
     * @param codigos
     *            O código dos usuários
     * @return O e-mail do usuário
     * 
     */
    public String[] getEmailsUsuarios(long[] codigos) {
        String[] retorno = null;
        String email = null;
        if (codigos != null) {
            int size = codigos.length;
            retorno = new String[size];
            // Same contract as getNomesUsuarios(long[]): slots line up with codigos, and a failed
            // lookup leaves null.
            for (int i = size - 1; i > -1; i--) {
                try {
                    email = DAOFactory.getDAOFactory().getSegurancaDAO().getEmailUsuarioByCodigo(codigos[i]);
                    retorno[i] = email;
                } catch (Exception e) {
                    logger.error("", e);
                }
            }
        }
        return retorno;
    }

    /**
     * Retorna o e-mail de um dado usuário
     * 
     * @param codigos
     *            O código dos usuários
     * @return O e-mail do usuário
     * 
     */
    public Map<Long, String> getEmailsUsuarios(List<Long> codigos) {
        Map<Long, String> retorno = null;
        String email = null;
        if (codigos != null) {
            retorno = new HashMap<Long, String>();
            // Same contract as the name map: null codes are skipped, a failed lookup is absent,
            // and duplicates collapse to one key.
            for (Long codigo : codigos) {
                if (codigo != null) {
                    try {
                        email = DAOFactory.getDAOFactory().getSegurancaDAO().getEmailUsuarioByCodigo(codigo);
                        retorno.put(codigo, email);
                    } catch (Exception e) {
                        logger.error("", e);
                    }
                }
            }
        }
        return retorno;
    }

    /**
     * Retorna o nome de um dado grupo
     * 
     * @param codigo
     *            O código do grupo
     * @return O nome do grupo
     * 
     */
    public String getNomeGrupo(long codigo) {
        String retorno = null;

        try {
            retorno = DAOFactory.getDAOFactory().getSegurancaDAO().getNomeGrupoByCodigo(codigo);
        } catch (Exception e) {
            logger.error("", e);
        }
        return retorno;
    }

    /**
     * Retorna o nome de um dado grupo
     * 
     * @param codigos
     *            O código dos grupos
     * @return O nome do grupo
     * 
     */
    public String[] getNomesGrupos(long[] codigos) {
        String[] retorno = null;
        String nome = null;
        if (codigos != null) {
            int size = codigos.length;
            retorno = new String[size];
            // Slots line up with codigos. A failed lookup leaves null, so a null entry cannot tell
            // "not found" from "error".
            for (int i = size - 1; i > -1; i--) {
                try {
                    nome = DAOFactory.getDAOFactory().getSegurancaDAO().getNomeGrupoByCodigo(codigos[i]);
                    retorno[i] = nome;
                } catch (Exception e) {
                    logger.error("", e);
                }
            }
        }
        return retorno;
    }

    /**
     * Retorna o nome de um dado grupo
     * 
     * @param codigos
     *            O código dos grupos
     * @return O nome do grupo
     * 
     */
    public Map<Long, String> getNomesGrupos(List<Long> codigos) {
        Map<Long, String> retorno = null;
        String nome = null;
        if (codigos != null) {
            retorno = new HashMap<Long, String>();
            // Null codes are skipped and duplicates collapse. A group whose lookup throws is
            // missing from the result.
            for (Long codigo : codigos) {
                if (codigo != null) {
                    try {
                        nome = DAOFactory.getDAOFactory().getSegurancaDAO().getNomeGrupoByCodigo(codigo);
                        retorno.put(codigo, nome);
                    } catch (Exception e) {
                        logger.error("", e);
                    }
                }
            }
        }
        return retorno;
    }

    /**
     * Retorna o telefone de um dado usuário
     * 
     * @param codigo
     *            O código do usuário
     * @return O telefone do usuário, ou nulo se ele não existir
     * 
     */
    @Deprecated
    public String getTelefoneUsuario(long codigo) {
        String retorno = null;

        try {
            retorno = DAOFactory.getDAOFactory().getSegurancaDAO().getTelefoneUsuarioByCodigo(codigo);
        } catch (Exception e) {
            logger.error("", e);
        }
        return retorno;
    }

    /**
     * Retorna o telefone de um dado usuário
     * 
     * @param codigos
     *            O código dos usuários
     * @return O telefone do usuário, ou nulo se ele não existir
     * 
     */
    public String[] getTelefonesUsuarios(long[] codigos) {
        String[] retorno = null;
        String nome = null;
        if (codigos != null) {
            int size = codigos.length;
            retorno = new String[size];
            // Slots line up with codigos and failed lookups stay null. The variable is called nome
            // but holds the telephone.
            for (int i = size - 1; i > -1; i--) {
                try {
                    nome = DAOFactory.getDAOFactory().getSegurancaDAO().getTelefoneUsuarioByCodigo(codigos[i]);
                    retorno[i] = nome;
                } catch (Exception e) {
                    logger.error("", e);
                }
            }
        }
        return retorno;
    }

    /**
     * Retorna o telefone de um dado usuário
     * 
     * @param codigos
     *            O código dos usuários
     * @return O telefone do usuário, ou nulo se ele não existir
     * 
     */
    public Map<Long, String> getTelefonesUsuarios(List<Long> codigos) {
        Map<Long, String> retorno = null;
        String nome = null;
        if (codigos != null) {
            retorno = new HashMap<Long, String>();
            // Null codes are skipped, failures are absent, and duplicate codes produce a single
            // entry.
            for (Long codigo : codigos) {
                if (codigo != null) {
                    try {
                        nome = DAOFactory.getDAOFactory().getSegurancaDAO().getTelefoneUsuarioByCodigo(codigo);
                        retorno.put(codigo, nome);
                    } catch (Exception e) {
                        logger.error("", e);
                    }
                }
            }
        }
        return retorno;
    }

    /**
     * Retorna um dado usuário
     * 
     * @param codUsuario
     *            O código do usuário
     * @return O usuário, ou nulo em caso de erro
     * 
     */
    public Usuario getUsuarioByCodigo(Long codUsuario) {
        Usuario retorno = null;
        // Errors are swallowed and give null; callers cannot tell a missing user from a DAO
        // failure.
        try {
            retorno = DAOFactory.getDAOFactory().getSegurancaDAO().getUsuarioById(codUsuario);
        } catch (Exception e) {
            logger.error("", e);
        }
        return retorno;
    }

    /**
     * Retorna se o Usuário está bloqueado em um dado sistema
     * 
     * @param codSistema
     *            O código do sistema
     * @param codUsuario
     *            O código do usuário
     * @return boolean - TRUE bloqueado / FALSE não bloqueado
     * 
     */
    public boolean isBloqueadoSistema(Long codSistema, Long codUsuario) {
        // On any error this reports true (blocked), so a failing lookup does not let the check pass.
        try {
            return DAOFactory.getDAOFactory().getSegurancaDAO().isBloqueadoSistema(codSistema, codUsuario);
        } catch (Exception e) {
            logger.error("", e);
        }
        return true;
    }

    /**
     * Every failure is logged and turned into null, including a login with no user:
     * toSentinelaParam on a null Usuario throws, and that exception is caught here too.
     */
    public SentinelaParam getUsuarioByLogin(String loginUsuario) {
    	SentinelaParam retorno = null;
    	try {
    		DAOFactory fac = DAOFactory.getDAOFactory();
    		SegurancaDAO seg = fac.getSegurancaDAO();
    		Usuario usu = seg.getUsuarioByLogin(loginUsuario);
             SentinelaParam sp = usu.toSentinelaParam();
            return sp;
        } catch (Exception e) {
            logger.error("", e);
        }
        return retorno;
        
    }

}
