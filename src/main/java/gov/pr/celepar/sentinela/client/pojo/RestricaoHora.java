/*
 * Holds a time-of-day restriction: a start and an end value, which
 * SentinelaUtil.getHoraFromMinutos turns into display text, plus three flags for weekdays,
 * Saturday and Sunday. getNomeFormatadoRestricao builds a label for display, toString and getText
 * give a fixed "De ... a ..." text, and getValue packs the same data into a comma-separated
 * string. All three day flags must be set before any of these is called, since each one is
 * unboxed.
 */
package gov.pr.celepar.sentinela.client.pojo;

import gov.pr.celepar.sentinela.comunicacao.SentinelaParam;
import gov.pr.celepar.sentinela.excecao.ValidationException;
import gov.pr.celepar.sentinela.pojo.Pojo;
import gov.pr.celepar.sentinela.util.SentinelaUtil;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

public class RestricaoHora extends Pojo implements Serializable{

	private static final long serialVersionUID = -5062777834913657486L;

	@Deprecated
	private Long codRestricaoHora;

	private Integer horaInicio;
	private Integer horaFim;
	private Boolean diaNormal;
	private Boolean sabado;
	private Boolean domingo;

	public RestricaoHora() {
		super();
	}

	@Deprecated
	public Long getCodRestricaoHora() {
		return codRestricaoHora;
	}

	@Deprecated
	public void setCodRestricaoHora(Long cod) {
		this.codRestricaoHora = cod;
	}

	/**
	 * Devolve o tipo e a hora da restrição de hora formatada para exibição.<br>
	 * Exemplo:<br>
	 * <blockquote><pre>
	 * De 08:00 a 20:00 Seg a Sex.
	 * ou
	 * Bloqueado para Dom. Sab.
	 * </pre></blockquote>
	 * @return
	 */
	public String getNomeFormatadoRestricao() {
		StringBuilder strB = new StringBuilder();
		String inicio = SentinelaUtil.getHoraFromMinutos(this.horaInicio);
		String fim = SentinelaUtil.getHoraFromMinutos(this.horaFim);

		// Both converted times must be non-empty to show a range; otherwise the text begins with
		// "Bloqueado para" and lists only the days.
		if (StringUtils.isNotEmpty(inicio) && StringUtils.isNotEmpty(fim)) {
			strB.append("De ").append(inicio).append(" a ").append(fim);
		} else {
			strB.append("Bloqueado para ");
		}
		// Days are appended as Sunday, Saturday, then weekdays; for example, domingo true, sabado
		// false and diaNormal true give "Dom. Seg a Sex. ".
		strB.append(" ")
		.append((domingo ? "Dom. " : ""))
		.append((sabado ? "Sab. " : ""))
		.append((diaNormal ? "Seg a Sex. " : ""));
		return strB.toString();
	}

	public Integer getHoraInicio() {
		return horaInicio;
	}

	public void setHoraInicio(Integer horaInicio) {
		this.horaInicio = horaInicio;
	}

	public Integer getHoraFim() {
		return horaFim;
	}

	public void setHoraFim(Integer horaFim) {
		this.horaFim = horaFim;
	}

	public Boolean getDiaNormal() {
		return diaNormal;
	}

	public void setDiaNormal(Boolean diaNormal) {
		this.diaNormal = diaNormal;
	}

	public Boolean getDomingo() {
		return domingo;
	}

	public void setDomingo(Boolean domingo) {
		this.domingo = domingo;
	}

	public Boolean getSabado() {
		return sabado;
	}

	public void setSabado(Boolean sabado) {
		this.sabado = sabado;
	}

	@Override
	protected void executarValidacoes(ValidationException excecao) {
		//Não é validado aqui
		
	}

	@Override
	public SentinelaParam toSentinelaParam() {
		return null;
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString(){
		// Hora Inicio
		String horaInicio = SentinelaUtil.getHoraFromMinutos(this.horaInicio);
		String horaFim = SentinelaUtil.getHoraFromMinutos(this.horaFim);		
		// Unlike getNomeFormatadoRestricao, this always prints the time range and lists weekdays,
		// then Saturday, then Sunday, writing "Seg. a Sex." with a dot.
		String semana = (this.getDiaNormal()) ? "Seg. a Sex. " : "";
		String sab = (this.getSabado()) ? "Sab. " : "";
		String dom = (this.getDomingo()) ? "Dom. " : "";
		
		String text = "De " + horaInicio + " a " + horaFim + " " + semana + sab + dom;
		
		return text;
	}
	
	/**
	 * Returns the same text as toString, exposed as a bean property.
	 */
	public String getText() {
		return this.toString();
	}
	
	public String getValue() {
		// Hora Inicio
		String horaInicio = SentinelaUtil.getHoraFromMinutos(this.horaInicio);
		String horaFim = SentinelaUtil.getHoraFromMinutos(this.horaFim);		
		String semana = this.getDiaNormal().toString();
		String sab = this.getSabado().toString();
		String dom = this.getDomingo().toString();
		
		// Joins five fields in a fixed order: start, end, then the weekday, Saturday and Sunday
		// flags; for example, flags true, false, false end the value with ",true,false,false".
		String value = horaInicio + "," + horaFim + "," + semana + "," + sab + "," + dom;
		
		return value;
	}
	
}
