/*
 * Wraps JavaMail for sending one message at a time, plus a helper that replaces a %n marker in a
 * text. Both send methods build properties holding only the SMTP host, take the default session,
 * and set sender, a single TO recipient, subject and body before sending. A malformed to or from
 * address raises AddressException, which becomes EmailInvalidoSentinelaException with a fixed
 * message key. Other failures reach the caller as thrown.
 */
package gov.pr.celepar.sentinela.mail;

import gov.pr.celepar.sentinela.excecao.EmailInvalidoSentinelaException;

import java.util.Properties;
import java.util.regex.Matcher;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class SentinelaMail {

	public SentinelaMail() {
		
	}
	
	/**
	 * param is concatenated into a regex, so %1 also matches the start of %10; valor is
	 * inserted literally.
	 */
	public String substituirFrase(int param, String texto, String valor) {
		// Example: param 2, texto "Sistemas: %2", valor "x$1" gives "Sistemas: x$1". Without
		// quoteReplacement, $1 would be read as a group reference and the call would throw.
		return texto.replaceAll("\\%" + param, Matcher.quoteReplacement(valor));
	}

	public void enviarMailSimples(String server, String subject, String to, String from, String mensagem) throws Exception {
		try {

			Properties mailProps = new Properties();
			mailProps.put("mail.smtp.host", server);

			// getDefaultInstance returns the shared default session. Once it exists, later calls
			// get it back and their properties are ignored, so the host from the first call stays
			// in effect.
			Session mailSession = Session.getDefaultInstance(mailProps, null);
			InternetAddress destinatario = new InternetAddress(to);
			InternetAddress remetente = new InternetAddress(from);
			Message message = new MimeMessage(mailSession);
			message.setFrom(remetente);
			message.setRecipient(Message.RecipientType.TO, destinatario);
			message.setSubject(subject);
			// The body is sent as plain text with no charset given.
			message.setContent(mensagem, "text/plain");
			Transport.send(message);
		} catch (AddressException e) {
			throw new EmailInvalidoSentinelaException("gov.pr.celepar.sentinela.excecao.EmailInvalidoSentinelaExceptionTrocaSenha");
		}
	}
	
	public void enviarMailHtml(String server, String subject, String to, String from, String mensagem) throws Exception {
		try {

			Properties mailProps = new Properties();
			mailProps.put("mail.smtp.host", server);

			Session mailSession = Session.getDefaultInstance(mailProps, null);
			InternetAddress destinatario = new InternetAddress(to);
			InternetAddress remetente = new InternetAddress(from);
			Message message = new MimeMessage(mailSession);
			message.setFrom(remetente);
			message.setRecipient(Message.RecipientType.TO, destinatario);
			message.setSubject(subject);
			message.setSubject(subject);
			// tenta primeiro com html, depois texto
			try{
				// saveChanges updates the headers to match the new content. If either step throws,
				// the same text is resent as plain text in the same charset.
				message.setContent(mensagem.toString(), "text/html;charset=iso-8859-1");
				message.saveChanges();
	      } catch (Exception e) {
				message.setContent(mensagem.toString(), "text/plain;charset=iso-8859-1");
				message.saveChanges();
	      }
			Transport.send(message);
		} catch (AddressException e) {
			// Uses the same message key as enviarMailSimples, so callers cannot tell the two
			// methods apart by this exception.
			throw new EmailInvalidoSentinelaException("gov.pr.celepar.sentinela.excecao.EmailInvalidoSentinelaExceptionTrocaSenha");
		}
	}
}
