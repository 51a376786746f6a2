/*
 * Looks up one user from the cpf, codGrupo and codSistema request parameters and answers in plain
 * text with the user's cpf, identity and e-mail joined by commas. If any exception is thrown, it
 * writes a fixed message followed by the exception's cause instead. POST requests are handled
 * exactly like GET.
 */
package gov.pr.celepar.sentinela.services;

import gov.pr.celepar.sentinela.comunicacao.SentinelaAdministracao;
import gov.pr.celepar.sentinela.pojo.Grupo;
import gov.pr.celepar.sentinela.pojo.Sistema;
import gov.pr.celepar.sentinela.pojo.Usuario;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ConsultaUsuarioServlet extends HttpServlet {
	private static final long serialVersionUID = 123522222L;
	
	
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		PrintWriter pw = response.getWriter();		
		try{
			
			String cpf = request.getParameter("cpf");
			// A missing or non-numeric codGrupo or codSistema throws here, so the response carries
			// the error text instead of the comma-separated line.
			Grupo grupo = new Grupo(new Long(request.getParameter("codGrupo")));
			Sistema sistema = new Sistema(new Long(request.getParameter("codSistema")));	
			
			Usuario usuario = SentinelaAdministracao.getInstance(request).sistemaGetUsuario(cpf, grupo, sistema);
			//retorno
			pw.write(usuario.getCpf() + "," + usuario.getIdentidade() + "," + usuario.getEmail() );

		}catch(Exception e){
			pw.write("Deu pau! " + e.getCause());
		}
		
		pw.flush();
	}


	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		this.doGet(request, response);
	}
}
