/*
 * Declares how audit records are stored: records of user changes, and records of group changes and
 * group membership. One reader filters the stored user records.
 */
package gov.pr.celepar.sentinela.log.dao;

import gov.pr.celepar.sentinela.log.pojo.RegistroLogUsuario;
import gov.pr.celepar.sentinela.pojo.Grupo;
import gov.pr.celepar.sentinela.pojo.Sistema;
import gov.pr.celepar.sentinela.pojo.Usuario;
import gov.pr.celepar.sentinela.pojo.UsuarioAutenticado;

import java.sql.Connection;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

/**
 * Interface DAO dos logs de alteração de usuários e grupos.
 */
public interface LogDAO {

	void gravarLogUsuario(Usuario usuario, Long codAutor, Long codSistemaOrigem, String ipOrigem, String interfaceAcesso, String metodoChamou) throws Exception;

	/**
	 * Writes the same user record as the overload above, but through a connection the caller
	 * supplies, so the write can take part in the caller's own work on that connection.
	 */
	void gravarLogUsuario(Usuario usuario, Long codAutor, Long codSistemaOrigem, String ipOrigem, String interfaceAcesso, String metodoChamou, Connection conn) throws Exception;

	@Deprecated
	void gravarLogGrupo(Grupo grupo, UsuarioAutenticado autor, String interfaceAcesso, Sistema sistema, String metodoChamou) throws Exception;

	/**
	 * Takes filters for users, authors, systems, a date range, origin address and access
	 * interface, plus limite and ordem.
	 */
	Collection<RegistroLogUsuario> recuperarLogUsuario(Collection<Usuario> usuarios, Collection<Usuario> autores, Collection<Sistema> sistemas,
			Date dataInicial, Date dataFinal, String enderecoIp, String interfaceAcesso, int limite, String ordem) throws Exception;

	void gravar(Grupo grupo, UsuarioAutenticado autor, Sistema sistemaAutor, Map<String, Object> transactionInfo) throws Exception;

	void gravar(Grupo grupo, Usuario usuario, boolean acesso, UsuarioAutenticado autor, Sistema sistemaAutor, Map<String, Object> transactionInfo) throws Exception;
}
