package gov.pr.celepar.sentinela.facade;

import gov.pr.celepar.sentinela.client.SistemaHospedeiro;
import gov.pr.celepar.sentinela.client.pojo.ParametrosConfig;
import gov.pr.celepar.sentinela.comunicacao.SentinelaComunicacao;
import gov.pr.celepar.sentinela.comunicacao.SentinelaInterface;
import gov.pr.celepar.sentinela.dao.GrupoDAO;
import gov.pr.celepar.sentinela.dao.UsuarioDAO;
import gov.pr.celepar.sentinela.dao.factory.DAOFactory;
import gov.pr.celepar.sentinela.excecao.AutorInativoSentinelaException;
import gov.pr.celepar.sentinela.excecao.AutorNaoExistenteSentinelaException;
import gov.pr.celepar.sentinela.excecao.AutorNuloSentinelaException;
import gov.pr.celepar.sentinela.excecao.CodigoNuloSentinelaException;
import gov.pr.celepar.sentinela.excecao.CpfExistenteSentinelaException;
import gov.pr.celepar.sentinela.excecao.CpfInvalidoSentinelaException;
import gov.pr.celepar.sentinela.excecao.GrupoNaoEncontradoSentinelaException;
import gov.pr.celepar.sentinela.excecao.GrupoNaoExistenteSentinelaException;
import gov.pr.celepar.sentinela.excecao.GrupoNuloSentinelaException;
import gov.pr.celepar.sentinela.excecao.LoginExistenteSentinelaException;
import gov.pr.celepar.sentinela.excecao.SistemaNuloSentinelaException;
import gov.pr.celepar.sentinela.excecao.SistemaSemAcessoAoGrupoSentinelaException;
import gov.pr.celepar.sentinela.excecao.UsuarioComSimilaridadeSentinelaException;
import gov.pr.celepar.sentinela.excecao.UsuarioInativoException;
import gov.pr.celepar.sentinela.excecao.UsuarioNaoExistenteSentinelaException;
import gov.pr.celepar.sentinela.excecao.UsuarioNuloSentinelaException;
import gov.pr.celepar.sentinela.excecao.UsuarioSemAcessoDeAdministracaoAoGrupoSentinelaException;
import gov.pr.celepar.sentinela.mail.SentinelaMail;
import gov.pr.celepar.sentinela.pojo.Grupo;
import gov.pr.celepar.sentinela.pojo.Sistema;
import gov.pr.celepar.sentinela.pojo.Usuario;
import gov.pr.celepar.sentinela.pojo.UsuarioAutenticado;
import gov.pr.celepar.sentinela.util.Criptografia;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

public class UsuarioFacade {

	/**
	 * Lista os usuários de um grupo
	 * @param grupo Grupo do usuário
	 * @param sistema Sistema que solicita a listagem
	 * @return coleção de usuários
	 * @throws Exception Exception
	 */
	public static Collection<Usuario> sistemaListarUsuariosPorGrupo(Grupo grupo,Sistema sistema)  throws Exception{
		Collection<Usuario> usuarios = new ArrayList<Usuario>();

		//Nulo?
		if (grupo == null)
			throw new GrupoNuloSentinelaException();
		
		//Sistema nulo?
		if(sistema==null)
			throw new SistemaNuloSentinelaException();
		
		//Executa esse serviço?
		SistemaFacade.checkPermission(sistema, "sistemaListarUsuariosPorGrupo");
		
		/* Caso o código esteja setado, pega o grupo pelo código
		 * Caso apenas o nome esteja setado, pega da tabela de grupo, pelo nome
		 */
		if (grupo.getCodigo() != null) {
			//Código não nulo: pegar o grupo pelo código
			if (!GrupoFacade.existe(grupo.getCodigo()))
				throw new GrupoNaoExistenteSentinelaException();
			// Existence is checked first, so obter is never called with a missing code.
			grupo = GrupoFacade.obter(grupo.getCodigo());
		} else if (!StringUtils.isBlank(grupo.getNome())) {
			//Apenas nome não nulo: pegar o grupo pelo nome
			if (!GrupoFacade.existe(grupo.getNome()))
				throw new GrupoNaoEncontradoSentinelaException();
			GrupoDAO grupoDao = DAOFactory.getDAOFactory().getGrupoDAO();
			grupo = grupoDao.obterPorNomeExato(grupo.getNome());
		}
		
		//Verifica se o sistema do autor está vinculado ao grupo
		if (GrupoFacade.hasVinculo(grupo, sistema)) {
			//Caso positivo, lista os usuários do grupo e retorna
			UsuarioDAO userDao = DAOFactory.getDAOFactory().getUsuarioDAO();
			usuarios = userDao.listar(grupo);
			return usuarios;
		} else {
			//Caso negativo joga exceção
			throw new SistemaSemAcessoAoGrupoSentinelaException();
		}
	
	}
	
	/**
	 * Retorna um usuário a partir do seu código
	 * @param codUsuario Código do usuário
	 * @return Usuário obtido
	 * @throws Exception Exceção
	 */
	public static Usuario consultar(Long codUsuario) throws Exception{
		UsuarioDAO userDao = DAOFactory.getDAOFactory().getUsuarioDAO();
		return userDao.obter(codUsuario);
	}
	
	public static Collection<Grupo> buscarAcessosUsuario(Usuario usuario) throws Exception{
		UsuarioDAO userDao = DAOFactory.getDAOFactory().getUsuarioDAO();
		Collection<Grupo> info = userDao.getInfoAcessos(usuario);
		return info;
	}
	
	public static void excluir(Usuario usuario, HttpServletRequest request) throws Exception{
		UsuarioDAO userDao = DAOFactory.getDAOFactory().getUsuarioDAO();
		SentinelaInterface sc = SentinelaComunicacao.getInstance(request);
		// The deletion is recorded with the logged-in user, the fixed source
		// "SENTINELA_INTERFACE_ADMIN" and the calling system.
		userDao.excluir(usuario, sc.getUser(), 
				"SENTINELA_INTERFACE_ADMIN",
				sc.getSistema());
	}
	
	public static boolean incluir(Usuario usuario, boolean checkSimilaridade, boolean envioNotificacao, HttpServletRequest request) throws Exception{
		UsuarioDAO userDao = DAOFactory.getDAOFactory().getUsuarioDAO();
		SentinelaInterface si = SentinelaComunicacao.getInstance(request);
		Collection<Usuario> similares = null;
		//Verifica o CPF
		if (!usuario.validaCpf())
			throw new CpfInvalidoSentinelaException();
		if (userDao.existeCpfUsuario(usuario.getCpf())) 
			throw new CpfExistenteSentinelaException();
		
		//Verifica o login
		if (userDao.existeLoginUsuario(usuario.getLogin()))
			throw new LoginExistenteSentinelaException();
			
		//Verifica a similaridade (se necessário)
		if (checkSimilaridade) {
			similares = userDao.verificaSimilaridade(usuario);
		}
		if ((similares != null) && (!similares.isEmpty())) {
			//Coloca na requisição a lista de usuários similares e lança exceção
			request.setAttribute("lista_similar", similares);
			throw new UsuarioComSimilaridadeSentinelaException();
		}
		
		/* Nesse ponto, o usuário é válido e pode ser cadastrado
		 * Gera a senha
		 */
		//Usa o parâmetro de senha padrão, caso a geração de senhas aleatórias esteja desligada
		String senhaGerada = SistemaHospedeiro.getInstance().getParametrosSistema().getSenhaPadrao();
		
		//Caso o parâmetros de geração de senha aleatória seja true, é gerada uma e usada para os envios dos emails
		if (SistemaHospedeiro.getInstance().getParametrosSistema().getGerarSenhaAleatoria()) {
			senhaGerada = AutenticacaoFacade.gerarNovaSenha();
		}
		
		// The stored hash covers login plus password. A hash made under one login will not match
		// after the login changes, which is why alterar issues a new password whenever the login
		// changes.
		String passCripto = Criptografia.criptografar(usuario.getLogin()+senhaGerada);
		usuario.setSenha(passCripto);
		
		userDao.incluir(usuario, si.getUser(), 
				"SENTINELA_INTERFACE_ADMIN",
				si.getSistema());
		
		/* Envio do e-mail com os dados do novo usuário
		 * Obtem os parâmetros a partir do hospedeiro
		 */
		if (envioNotificacao) {
			ParametrosConfig parametros = SistemaHospedeiro.getInstance().getParametrosSistema();
			String emailOrigem = parametros.getMailOrigem();
			String emailServer = parametros.getMailServer();
			String emailSubject = parametros.getMailAssunto();
			String emailMensagem = parametros.getMensagemCadastroUsuario();
		
			//Ajusta a mensagem utilizando a classe SentinelaMail
			SentinelaMail mail = new SentinelaMail();
			// Placeholders 1, 2 and 3 take the name, the login and the plain password, in that
			// order.
			emailMensagem = mail.substituirFrase(1, emailMensagem, usuario.getNome());
			emailMensagem = mail.substituirFrase(2, emailMensagem, usuario.getLogin());
			emailMensagem = mail.substituirFrase(3, emailMensagem, senhaGerada);
		
		
			//Envia o e-mail de cadastro
			mail.enviarMailSimples(emailServer, emailSubject, usuario.getEmail(), emailOrigem, emailMensagem);
		}
		// Every failure ends in an exception, so this is the only value returned.
		return true;	
	}
	
	public static void alterar(Usuario alterado, HttpServletRequest request) throws Exception{
		UsuarioDAO userDao = DAOFactory.getDAOFactory().getUsuarioDAO();
		Usuario original = UsuarioFacade.consultar(alterado.getCodUsuario());
		
		boolean alteracaoLogin = false;
		String senhaGerada = null;

		SentinelaInterface si = SentinelaComunicacao.getInstance(request);
		
		/*
		 * Caso o login seja alterado
		 * Checa a existência
		 * Caso seja alterado, gera nova senha e envia um e-mail com ela
		 */
		if (!original.getLogin().equalsIgnoreCase(alterado.getLogin())) {
			if (userDao.existeLoginUsuario(alterado.getLogin()))
				throw new LoginExistenteSentinelaException();
			alteracaoLogin = true;
		}
		
		/*
		 * Valida o CPF
		 * Se for alterado
		 * Verifica se existe
		 */
		if (!alterado.validaCpf()) {
			throw new CpfInvalidoSentinelaException();
		} else if (!original.getCpf().equals(alterado.getCpf())) {
			if (userDao.existeCpfUsuario(alterado.getCpf()))
				throw new CpfExistenteSentinelaException();
		}

		//Caso o login tenha sido mudado, gera uma nova senha
		if (alteracaoLogin) {
			// The plain generated password is kept in senhaGerada for the e-mail below. The hashed
			// value is set further down, because it must use the new login.
			senhaGerada = AutenticacaoFacade.gerarNovaSenha();
			alterado.setSenha(senhaGerada);
		}

		/*
		 * Teste se o usuário não está mais bloqueado para atualizar data última de acesso
		 */
		if (original.getBloqueado() && !alterado.getBloqueado()) {
			//Se o usuário foi desbloqueado, zera as tentativas e atualiza a data de último acesso
			alterado.setTentativasSenhaErrada(0);
			alterado.setBloqueado(false);
			userDao.updateUltimoAcesso(si.getSistema().getCodSistema(), original.getCodUsuario());
		}
		
		// When the login changed, senha now holds the freshly generated plain text, so it always
		// differs from the stored hash and gets hashed here with the new login. When the caller
		// sends back the stored hash unchanged, this block is skipped and the hash is kept as is.
		if (!original.getSenha().equals(alterado.getSenha())) {
			//Mantém a senha gerada, se houver; senão usa a senha informada
			if (StringUtils.isEmpty(senhaGerada))
				senhaGerada = alterado.getSenha();
			alterado.setSenha(Criptografia.criptografar(alterado.getLogin() + alterado.getSenha()));
			
			//Status bloqueado para false, data a 0 milisegundos (data minima)
			alterado.setTentativasSenhaErrada(0);
			alterado.setBloqueado(false);
			// Setting the last password change to the epoch (0 ms) makes it the earliest possible
			// date.
			alterado.setDataTrocaSenha(new Date(0));
			userDao.updateUltimoAcesso(si.getSistema().getCodSistema(), original.getCodUsuario());
		}
		
		//Realiza a alteração
		userDao.alterar(alterado, si.getUser(), "SENTINELA_INTERFACE_ADMIN",
				si.getSistema());

		//Envia e-mail avisando da mudanca de senha
		if (alteracaoLogin) {
			SentinelaMail mail = new SentinelaMail();
			// Only the new password is substituted, as placeholder 1. This e-mail is sent only
			// when the login changed, which is when senhaGerada is set.
			String emailMensagem = SistemaHospedeiro.getInstance().getParametrosSistema().getMensagemTrocaSenha();
			emailMensagem = mail.substituirFrase(1, emailMensagem, senhaGerada);
			mail.enviarMailSimples(SistemaHospedeiro.getInstance().getParametrosSistema().getMailServer(),
				SistemaHospedeiro.getInstance().getParametrosSistema().getMailAssunto(),
				alterado.getEmail(),
				SistemaHospedeiro.getInstance().getParametrosSistema().getMailOrigem(),
				emailMensagem);
		}

		// Groups are unlinked only on the change from active to inactive, and only after the
		// update has been saved. Saving an already inactive user again unlinks nothing.
		if (!alterado.isAtivo() && original.isAtivo()) {
			/* Se o usuário foi inativado,
			 * Desvincula todos os grupos do usuário
			 */
			userDao.desvincularTodosGrupos(alterado.getCodUsuario(), si.getUser().getCodUsuario());
		}
	}
	
	public static Collection<Usuario> listar(Grupo grupo,UsuarioAutenticado autor) throws Exception{
		//Verifica se o usuário logado tem permissão para gerenciar o grupo
		if(GrupoFacade.usuarioTemPermissaoDeManutencaoAoGrupo(grupo,autor)==false){ 
			// The exception carries the group name for its message.
			String[] nomeGrupo = {grupo.getNome()};
			throw new UsuarioSemAcessoDeAdministracaoAoGrupoSentinelaException(nomeGrupo);
		}
		
		UsuarioDAO userDao = DAOFactory.getDAOFactory().getUsuarioDAO();
		Collection<Usuario> usuarios = userDao.listar(grupo);
		return usuarios;
	}
	
	/*************************************
	 *VALIDACOES DE USUARIOS 			 *
	 *************************************/
	/**
	 * Verifica se o usuario autor das operacoes eh um usuario valido (ativo, nao nulo, existente). 
	 * Copia no autor os dados do usuario do banco
	 * @param autor
	 * @throws Exception
	 */
	public static void validar(UsuarioAutenticado autor) throws Exception{
		
		if(autor == null)
			throw new AutorNuloSentinelaException();

		if(autor.getCodUsuario() == null)
			throw new AutorNaoExistenteSentinelaException();

		Usuario tmp = UsuarioFacade.consultar(autor.getCodUsuario());

		if(tmp == null)
			throw new AutorNaoExistenteSentinelaException();

		// The data is loaded from the database into autor before the active check, so the check
		// uses the stored state and not whatever the caller set.
		autor.copiar(tmp);

		if(!autor.isAtivo())
			throw new AutorInativoSentinelaException();		

	}
	
	/**
	 * Verifica se o usuario eh valido
	 * @param usuario
	 * @throws Exception
	 */
	public static void validar(Usuario usuario) throws Exception{

		if(usuario == null)
			throw new UsuarioNuloSentinelaException();

		if(usuario.getCodigo() == null)
			throw new CodigoNuloSentinelaException();

		//consulta o usuario no banco pelo codigo
		usuario = UsuarioFacade.consultar(usuario.getCodigo());

		if (usuario==null)
			throw new UsuarioNaoExistenteSentinelaException();

		if(!usuario.getAtivo())
			throw new UsuarioInativoException();

	}
	
}
