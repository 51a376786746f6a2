/*
 * Holds one user account record as a Pojo whose identity is its codigo alone: identity fields,
 * CPF, login, password, registration and password-change dates, a failed-attempt count, and the
 * active and blocked flags. Several properties have two accessor names that read and write the
 * same field, such as codUsuario and codigo, or cpf and cpfUsuario. validaCpf checks the stored
 * CPF with the standard two-check-digit rule. toSentinelaParam and getSentinelaParamBasico flatten
 * the record into a SentinelaParam whose string array carries the fields in a fixed order.
 */
package gov.pr.celepar.sentinela.pojo;

import gov.pr.celepar.framework.util.Data;
import gov.pr.celepar.sentinela.comunicacao.SentinelaParam;
import gov.pr.celepar.sentinela.excecao.ValidationException;

import java.util.Date;

import org.apache.commons.lang.math.NumberUtils;

public class Usuario extends Pojo {

	protected static final long serialVersionUID = -9144290628418914259L;

	/**
	 * Protected so subclasses such as UsuarioAutenticado can reach it directly; it is the only
	 * field that equals and hashCode read.
	 */
	protected Long codigo;
	private String nome;
	private String login;
	private String email;
	private String identidade;
	private String cpf;
	private Date dataCadastro;
	private Integer tentativasSenhaErrada;
	private String senha;
	private Date dataTrocaSenha;
	private String telefone;
	/**
	 * Deprecated, but the full constructor still sets it and toSentinelaParam still sends it.
	 */
	@Deprecated
	private Date dataHoraUltimaSenhaErrada;
	private Boolean ativo;
	private Boolean bloqueado;
	private String orgaoExpedidor;
	
	/**
	 * Equality depends only on codigo, so two users whose codigo is null are equal. Because the
	 * test uses instanceof, a UsuarioAutenticado equals a plain Usuario with the same codigo.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof Usuario))
			return false;
		Usuario other = (Usuario) obj;
		if (codigo == null) {
			if (other.codigo != null)
				return false;
		} else if (!codigo.equals(other.codigo))
			return false;
		return true;
	}

	/**
	 * Stays consistent with equals by hashing only codigo: the result is 31 when codigo is null,
	 * otherwise 31 plus codigo.hashCode(), so codigo 5 gives 36.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((codigo == null) ? 0 : codigo.hashCode());
		return result;
	}

	public Usuario() {
		
	}

	/**
	 * codUsuario is a primitive long, so this constructor can never leave codigo null;
	 * dataHoraSenhaErrada fills the deprecated field.
	 */
	public Usuario(long codUsuario, String nomeUsuario, String loginUsuario, String senhaUsuario, String emailUsuario, String identidadeUsuario, String orgaoExpedidor, String cpfUsuario, String telefoneUsuario, Date dataCadastro, Date dataTrocaSenha, Date dataHoraSenhaErrada, Integer tentativasErradasSenha, Boolean ativo, Boolean bloqueado) {
		this.codigo = codUsuario;
		this.nome = nomeUsuario;
		this.login = loginUsuario;
		this.senha = senhaUsuario;
		this.email = emailUsuario;
		this.identidade = identidadeUsuario;
		this.orgaoExpedidor = orgaoExpedidor;
		this.cpf = cpfUsuario;
		this.telefone = telefoneUsuario;
		this.dataCadastro = dataCadastro;
		this.dataTrocaSenha = dataTrocaSenha;
		this.dataHoraUltimaSenhaErrada = dataHoraSenhaErrada;
		this.tentativasSenhaErrada = tentativasErradasSenha;
		this.ativo = ativo;
		this.bloqueado = bloqueado;
	}

	public Usuario(Long codigo) {
		this.codigo = codigo;
	}

	/**
	 * getCodUsuario and getCodigo, and the two setters below, are aliases for the same field.
	 */
	public Long getCodUsuario() {
		return codigo;
	}
	public Long getCodigo() {
		return codigo;
	}

	public void setCodUsuario(Long codUsuario) {
		this.codigo = codUsuario;
	}
	public void setCodigo(Long codigo) {
		this.codigo = codigo;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getIdentidade() {
		return identidade;
	}

	public void setIdentidade(String identidade) {
		this.identidade = identidade;
	}

	public String getCpf() {
		return this.cpf;
	}

	/**
	 * The cpfUsuario accessors delegate to getCpf and setCpf, so a subclass that overrides those
	 * changes both names at once.
	 */
	public void setCpfUsuario(String cpfUsuario) {
		this.setCpf(cpfUsuario);
	}
	
	public String getCpfUsuario() {
		return this.getCpf();
	}
	
	public void setCpf(String cpf) {
		this.cpf = cpf;
	}

	public Date getDataCadastro() {
		return dataCadastro;
	}

	public void setDataCadastro(Date dataCadastro) {
		this.dataCadastro = dataCadastro;
	}
	
	public Date getDataCadastroUsuario() {
		return this.getDataCadastro();
	}

	public void setDataCadastroUsuario(Date dataCadastroUsuario) {
		this.setDataCadastro(dataCadastroUsuario);
	}

	public Integer getTentativasSenhaErrada() {
		return tentativasSenhaErrada;
	}

	public void setTentativasSenhaErrada(Integer tentativasSenhaErrada) {
		this.tentativasSenhaErrada = tentativasSenhaErrada;
	}

	public String getSenha() {
		return senha;
	}

	public void setSenha(String senhaUsuario) {
		this.senha = senhaUsuario;
	}

	public Date getDataTrocaSenha() {
		return dataTrocaSenha;
	}

	public void setDataTrocaSenha(Date dataTrocaSenha) {
		this.dataTrocaSenha = dataTrocaSenha;
	}

	public String getTelefone() {
		return telefone;
	}

	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}

	public Date getDataHoraUltimaSenhaErrada() {
		return dataHoraUltimaSenhaErrada;
	}

	public void setDataHoraUltimaSenhaErrada(Date dataHoraSenhaErrada) {
		this.dataHoraUltimaSenhaErrada = dataHoraSenhaErrada;
	}

	/**
	 * Returns the wrapper, which may be null; getAtivo returns the same value.
	 */
	public Boolean isAtivo() {
		return ativo;
	}

	public void setAtivo(Boolean indicativoUsuarioAtivo) {
		this.ativo = indicativoUsuarioAtivo;
	}

	public Boolean isBloqueado() {
		return bloqueado;
	}
	
	/**
	 * Same value as isBloqueado, under the get- prefix.
	 */
	public Boolean getBloqueado(){
		return bloqueado;
	}

	public void setBloqueado(Boolean indicativoBloqueio) {
		this.bloqueado = indicativoBloqueio;
	}

	public String getOrgaoExpedidor() {
		return orgaoExpedidor;
	}

	public void setOrgaoExpedidor(String orgaoExpedidor) {
		this.orgaoExpedidor = orgaoExpedidor;
	}
	
	/**
	 * Returns false when cpf is null, is not a parsable long, is zero, or is not 11 characters
	 * after trimming; NumberUtils.toLong yields 0 for null, so the check stops before trim runs on
	 * null. Otherwise it recomputes both check digits from the first nine digits and compares them
	 * with the last two.
	 */
	public Boolean validaCpf() {
		
		// Variáveis inteiras
		int d1 = 0;
		int d2 = 0;
		int resto = 0;
		int digito1 = 0;
		int digito2 = 0;
		
		if((NumberUtils.toLong(this.cpf) == 0) || this.cpf.trim().length() != 11){
			return false;
		} else {
			// Remove espaços no inicio e no final do CPF
			this.cpf = this.cpf.trim();
			
			// Soma ponderada dos 9 primeiros dígitos para os dois dígitos verificadores
			for (int n_Count = 1; n_Count < this.cpf.length() - 1; n_Count++) {
				// n_Count runs from 1 to 9, so the nine leading digits get weights 10 down to 2 in
				// d1 and 11 down to 3 in d2; for 11144477735 this gives d1 = 162 and d2 = 198.
				int digitoCPF =   Integer.valueOf(this.cpf.substring(n_Count - 1, n_Count));
				d1 = d1 + ( 11 - n_Count ) * digitoCPF;
				d2 = d2 + ( 12 - n_Count ) * digitoCPF;
			}
			
			// A remainder of 0 or 1 maps to digit 0 and any other r maps to 11 - r, so each check
			// digit lies in 0..9; 162 % 11 = 8 gives digito1 = 3.
			resto = d1 % 11;
			
			if (resto < 2) {
				digito1 = 0;
			} else {
				digito1 = 11 - resto;
			}
			
			// Calcula 2º Dígito Verificador
			d2 += 2 * digito1;
			
			// At this point d2 also includes the first check digit with weight 2: 198 + 6 = 204,
			// and 204 % 11 = 6, so digito2 = 5.
			resto = d2 % 11;
			
			if (resto < 2) {
				digito2 = 0;
			} else {
				digito2 = 11 - resto;
			}
			
			// Valida CPF informado
			String nDigVerific = this.cpf.substring(this.cpf.length() - 2, this.cpf.length());
			
			// The two digits concatenate to "35", which matches the last two characters of
			// 11144477735, so that CPF validates.
			String nDigResult = String.valueOf(digito1)+ String.valueOf(digito2);
			
			return nDigVerific.equals(nDigResult);
		}
	}

	/**
	 * Returns only the CPF, or null if it is unset.
	 */
	@Override
	public String toString() {
		
		String t;
		t = this.cpf; 
		return t; 
	}

	public Boolean getAtivo(){
		return this.isAtivo();
	}

	/**
	 * The twelve strings go in this order: ativo, bloqueado, cpf, dataCadastro,
	 * dataHoraUltimaSenhaErrada, dataTrocaSenha, email, identidade, login, orgaoExpedidor,
	 * telefone, tentativasSenhaErrada. ativo, bloqueado and tentativasSenhaErrada are unboxed, so
	 * any of them being null throws NullPointerException.
	 */
	@Override
	public SentinelaParam toSentinelaParam() {
		
		final String[] parametrosAdicionais = new String[12];
		parametrosAdicionais[0] = Boolean.toString(getAtivo().booleanValue());
		SentinelaParam parametro = new SentinelaParam(getCodUsuario(), getNome(), new String[] { 
				Boolean.toString(getAtivo().booleanValue()),
				Boolean.toString(getBloqueado().booleanValue()),
				getCpfUsuario(),
				Data.formataDataHora(getDataCadastroUsuario()),
				Data.formataDataHora(getDataHoraUltimaSenhaErrada()),
				Data.formataDataHora(getDataTrocaSenha()),
				getEmail(),
				getIdentidade(),
				getLogin(),
				getOrgaoExpedidor(),
				getTelefone(),
				Integer.toString(getTentativasSenhaErrada().intValue())});
		
		return parametro;
	}

	@Override
	protected void executarValidacoes(ValidationException excecao) {
	}
	
	/**
	 * Sends a shorter array of six strings in the order login, cpf, email, identidade, telefone,
	 * orgaoExpedidor, with no unboxing, so null fields pass through instead of throwing.
	 */
	public SentinelaParam getSentinelaParamBasico() {
		return new SentinelaParam(this.getCodUsuario(), this.getNome(), new String[] { this.getLogin(), this.getCpf(), this.getEmail(), this.getIdentidade(), this.getTelefone(), this.getOrgaoExpedidor() });
	}

}
