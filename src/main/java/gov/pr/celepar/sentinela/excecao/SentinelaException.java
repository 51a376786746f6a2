/*
 * Base checked exception of the package: every constructor turns a message key, with or without
 * parameters, into text through Mensagem.getInstance().getMessage before calling Exception, so the
 * message is fixed when the object is built. Subclasses pass their own key; an optional icon code
 * and a root cause are kept in fields read through getIcon and getCausaRaiz.
 */
package gov.pr.celepar.sentinela.excecao;

import gov.pr.celepar.sentinela.mensagem.Mensagem;

public class SentinelaException extends Exception {
	private static final long serialVersionUID = 2013512271265915763L;
	
	public static final int ICON_ERRO = 1;
	public static final int ICON_AVISO = 2;	
	/**
	 * Stays -1 unless a constructor takes tipoIcone or a cause alone; a given tipoIcone is stored
	 * as is, not checked against ICON_ERRO or ICON_AVISO.
	 */
	private int icon = -1;    

    /**
     * Kept here rather than handed to Exception, so getCause() does not return it; callers read it
     * with getCausaRaiz.
     */
    protected Throwable causaRaiz = null;

    public SentinelaException(){
        super(Mensagem.getInstance().getMessage("gov.pr.celepar.sentinela.excecao.SentinelaException"));
    }

    public SentinelaException(final String messageKeyLoc) {
        super(Mensagem.getInstance().getMessage(messageKeyLoc));
    }
    
    public SentinelaException(final String messageKeyLoc ,int tipoIcone) {
        super(Mensagem.getInstance().getMessage(messageKeyLoc));
        this.icon = tipoIcone;
    }    

    /**
     * The parameters go with the key to getMessage; no icon is set, so getIcon returns -1.
     */
    public SentinelaException(final String messageKeyLoc,final String[] parameters) {
        super(Mensagem.getInstance().getMessage(messageKeyLoc,parameters));
    }          
    
    public SentinelaException(final String messageKeyLoc,final String[] parameters, int tipoIcone) {
        super(Mensagem.getInstance().getMessage(messageKeyLoc,parameters));
        this.icon = tipoIcone;
    }     

    /**
     * Cause-only form: uses the "padrao" key and sets the icon to ICON_ERRO, while the
     * key-and-cause forms without tipoIcone leave it at -1.
     */
    public SentinelaException(Throwable causa){
        super(Mensagem.getInstance().getMessage("padrao"));
        this.setCausaRaiz(causa);
        this.icon = ICON_ERRO;
    }

    public SentinelaException(final String messageKeyLoc,  final Throwable causa) {
        super(Mensagem.getInstance().getMessage(messageKeyLoc));
        this.setCausaRaiz(causa);
    }
    
    public SentinelaException(final String messageKeyLoc,  final Throwable causa, int tipoIcone) {
        super(Mensagem.getInstance().getMessage(messageKeyLoc));
        this.setCausaRaiz(causa);
        this.icon = tipoIcone;
    }    

    public SentinelaException(final String messageKeyLoc,final String[] parameters,  final Throwable causa) {
        super(Mensagem.getInstance().getMessage(messageKeyLoc,parameters));
        this.setCausaRaiz(causa);
    }
    
    public SentinelaException(final String messageKeyLoc,final String[] parameters,  final Throwable causa, int tipoIcone) {
        super(Mensagem.getInstance().getMessage(messageKeyLoc,parameters));
        this.setCausaRaiz(causa);
        this.icon = tipoIcone;
    }

    public Throwable getCausaRaiz() {
        return causaRaiz;
    }

    public void setCausaRaiz(Throwable causaRaiz) {
        this.causaRaiz = causaRaiz;
    }

    public int getIcon() {
        return icon;
    }    
    
    
    
}
