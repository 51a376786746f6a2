/*
 * Builds a menu tree from Funcao objects, one per incluir call. Items without a positive parent
 * code go to the root list; the rest are attached under the item whose code matches their parent
 * code, found depth-first by ItemMenu.consultar. The tree is read as a name listing (toString), a
 * pre-order list of SentinelaParam (doWrapper) or an ancestor path (getPathFuncao). Parents must
 * be included before their children, since a child whose parent is not yet in the tree is not
 * stored.
 */
package gov.pr.celepar.sentinela.client;

import gov.pr.celepar.sentinela.Constants;
import gov.pr.celepar.sentinela.client.pojo.Funcao;
import gov.pr.celepar.sentinela.comunicacao.SentinelaParam;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Estrutura de desenho da árvore para montagem do menu de um grupo.
 */
public class ArvoreFuncoesMenu implements Serializable {

	private static final long serialVersionUID = 4590556570162332919L;

	// Inicia sem registros!
	private List<ItemMenu> filhos = new ArrayList<ItemMenu>();

	/**
	 * Pega um objeto genérico e transforma em desenho, junta nas suas estruturas e passa para frente.
	 * Insere um objeto filho em uma árvore subordinada já construida.
	 * 
	 * @param funcao
	 */
	public void incluir(Funcao funcao) {
		if (funcao != null) {
			ItemMenu aux = new ItemMenu(funcao);
			// A parent code of zero (set when getFuncaoPai is null) or below puts the item at the
			// root; otherwise each root subtree is offered the item in turn.
			if (aux.getCodFuncaoPai() > 0) { // Incluir em sub-menu
				for (int i = 0; i < filhos.size(); i++) {
					ItemMenu item = filhos.get(i);
					// This is true only when the root itself is the parent. When the parent lies
					// deeper, the item is still added but false comes back and the loop continues.
					if (item.incluir(aux) == true) {
						return;
					}
				}
			} else { // Incluir na raiz.
				filhos.add(aux);
			}
		}
	}

	public String toString() {
		// Output starts with a newline, then lists each name on its own line in pre-order, with no
		// indentation for depth.
		StringBuffer sb = new StringBuffer("\n");

		for (ItemMenu aux : filhos) {
			sb.append(aux.toString());
		}

		return sb.toString();
	}

	public List<SentinelaParam> doWrapper() {

		List<SentinelaParam> params = null;

		// Returns null, not an empty list, when there are no root items.
		if ((filhos != null) && (!filhos.isEmpty())) {
			params = new ArrayList<SentinelaParam>();

			for (ItemMenu aux : filhos) {
				aux.doWrapper(params);
			}
		}

		return params;
	}

	public List<ItemMenu> getFilhos() {
		return filhos;
	}

	public void setFilhos(List<ItemMenu> filhos) {
		this.filhos = filhos;
	}

	/**
	 * Transportador do objeto funcao com árvore.
	 */
	public class ItemMenu implements Serializable {
		private static final long serialVersionUID = 8661132314203527114L;

		private List<ItemMenu> filhosItem = new ArrayList<ItemMenu>();
		private long codFuncao;
		private long codFuncaoPai;
		private String nome;
		private String url;
		private int ordemMenu;

		public void doWrapper(List<SentinelaParam> params) {
			// Each param holds the url and the parent code as text. Together with the node's code
			// and name it forms one SentinelaParam, added before its children so the list comes
			// out in pre-order.
			String[] param = new String[2];
			param[0] = url;
			param[1] = Long.toString(codFuncaoPai);

			SentinelaParam pr = new SentinelaParam((int) this.codFuncao, nome, param);
			params.add(pr);

			if ((filhosItem != null) && (!filhosItem.isEmpty())) {
				for (ItemMenu aux : filhosItem) {
					aux.doWrapper(params);
				}
			}

		}

		/**
		 * Copies the Funcao fields; a null parent becomes code 0, which the tree reads as a root
		 * item.
		 */
		ItemMenu(Funcao funcao) {
			codFuncao = funcao.getCodFuncao();
			if (funcao.getFuncaoPai() != null) {
				codFuncaoPai = funcao.getFuncaoPai().getCodFuncao();
			} else {
				codFuncaoPai = 0;
			}
			nome = funcao.getNome();
			url = funcao.getUrl();
			ordemMenu = funcao.getOrdemMenu();
		}

		public boolean incluir(ItemMenu item) {
			if (item != null) {

				if (item.codFuncaoPai == codFuncao) {
					// Acha o pai, inclui e parte fora...
					filhosItem.add(item);
					return true;
				}

				// Looks for the parent among this node and its descendants. When found, the parent
				// receives the item, yet this method still returns false.
				ItemMenu aux = consultar(item.getCodFuncaoPai()); // Já vem o pai?
				if (aux != null) { // Se foi achado, informa o pai.
					aux.incluir(item);
				}

			}
			return false;
		}

		/**
		 * Depth-first search for the node with code key, starting at this node itself. Returns
		 * null when neither it nor any descendant has that code.
		 */
		public ItemMenu consultar(long key) {
			ItemMenu aux = null;

			if (codFuncao == key) {
				return this;
			}

			for (int i = 0; i < filhosItem.size(); i++) {
				aux = filhosItem.get(i);
				if (aux.getCodFuncao() == key) {
					return aux;
				}
				aux = aux.consultar(key);
				if (aux != null) {
					return aux;
				}
			}
			return null;
		}

		public long getCodFuncao() {
			return codFuncao;
		}

		public void setCodFuncao(long codFuncao) {
			this.codFuncao = codFuncao;
		}

		public long getCodFuncaoPai() {
			return codFuncaoPai;
		}

		public void setCodFuncaoPai(long codFuncaoPai) {
			this.codFuncaoPai = codFuncaoPai;
		}

		public String getNome() {
			return nome;
		}

		public void setNome(String nome) {
			this.nome = nome;
		}

		public int getOrdemMenu() {
			return ordemMenu;
		}

		public void setOrdemMenu(int ordemMenu) {
			this.ordemMenu = ordemMenu;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String toString() {
			StringBuilder s = new StringBuilder();

			s.append(getNome()).append("\n");
			for (int i = 0; i < filhosItem.size(); i++) {

				s.append(filhosItem.get(i));

			}

			return s.toString();
		}

		public List<ItemMenu> getFilhos() {
			return filhosItem;
		}

		public void setFilhos(List<ItemMenu> filhos) {
			this.filhosItem = filhos;
		}

	}

	public String getPathFuncao(long codFuncao) {
		if ((filhos != null) && (!filhos.isEmpty())) {
			for (ItemMenu item : filhos) {
				ItemMenu aux = item.consultar(codFuncao);
				if (aux != null) {
					// Example: if code 7 "Relatórios" has parent 3 "Cadastro", which is a root,
					// the call for 7 recurses on 3 and returns "Cadastro > Relatórios". An unknown
					// code returns an empty string.
					if (aux.getCodFuncaoPai() > 0) {
						return getPathFuncao(aux.getCodFuncaoPai())+Constants.PATH_SEPARATOR+aux.getNome();
					} else{
						return aux.getNome();
					}
				}
			}
		}
		return "";
	}

}
