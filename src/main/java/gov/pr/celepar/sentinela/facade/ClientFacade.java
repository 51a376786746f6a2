package gov.pr.celepar.sentinela.facade;

import gov.pr.celepar.sentinela.client.Login;
import gov.pr.celepar.sentinela.client.pojo.Funcao;
import gov.pr.celepar.sentinela.client.pojo.Parametro;

import java.io.IOException;
import java.util.Collection;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ClientFacade {
	public static void reloadInformacoes(HttpServletRequest request) throws IOException, ServletException { throw new UnsupportedOperationException(); }
	public static void addLogAcesso(Login login, boolean acessoPermitido) { throw new UnsupportedOperationException(); }
	public static Funcao isPublica(String path, Collection<Parametro> parametros) { throw new UnsupportedOperationException(); }
	public static boolean isExcecao(String path) { throw new UnsupportedOperationException(); }
	public static void handleRequestImage(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException { throw new UnsupportedOperationException(); }
	public static void handleRequestLogoff(HttpServletRequest request, HttpServletResponse response, Login login) throws IOException, ServletException { throw new UnsupportedOperationException(); }
	public static void handleRequestLogin(HttpServletRequest request, HttpServletResponse response, Login login) throws IOException, ServletException { throw new UnsupportedOperationException(); }
	public static void handleRequestProfile(HttpServletRequest request, HttpServletResponse response, Login login) throws IOException, ServletException { throw new UnsupportedOperationException(); }
	public static void handleChangePassword(HttpServletRequest request, HttpServletResponse response, Login login) throws IOException, ServletException { throw new UnsupportedOperationException(); }
	public static void handleChangePasswordLogin(HttpServletRequest request, HttpServletResponse response, Login login) throws IOException, ServletException { throw new UnsupportedOperationException(); }
	public static void handleLostPassword(HttpServletRequest request, HttpServletResponse response, Login login) throws IOException, ServletException { throw new UnsupportedOperationException(); }
}
