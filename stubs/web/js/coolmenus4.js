/*
 * Substituto do script de menu coolmenus4.js (de terceiros, que o projeto não distribui), com só o
 * que a tag <sentinela:menu> usa: oCMenu.makeMenu(id, idPai, nome, url[, alvo]) declara um item e
 * oCMenu.construct() desenha os itens como listas aninhadas de links, no lugar do script que a
 * chamou. Um item cujo pai não foi declarado (as raízes vêm com o pai '_0') fica na raiz.
 */
var oCMenu = {
	itens: [],
	makeMenu: function (id, idPai, nome, url, alvo) {
		this.itens.push({id: id, idPai: idPai, nome: nome, url: url, alvo: alvo});
	},
	construct: function () {
		var itens = this.itens, ids = {};
		for (var i = 0; i < itens.length; i++) {
			ids[itens[i].id] = true;
		}
		function lista(idPai) {
			var ul = document.createElement('ul');
			for (var i = 0; i < itens.length; i++) {
				var item = itens[i];
				if (idPai === null ? !ids[item.idPai] : item.idPai === idPai) {
					var li = document.createElement('li'), texto = li;
					if (item.url) {
						texto = document.createElement('a');
						texto.href = item.url;
						if (item.alvo) {
							texto.target = item.alvo;
						}
						li.appendChild(texto);
					}
					texto.appendChild(document.createTextNode(item.nome));
					var filhos = lista(item.id);
					if (filhos.childNodes.length) {
						li.appendChild(filhos);
					}
					ul.appendChild(li);
				}
			}
			return ul;
		}
		var script = document.currentScript;
		(script ? script.parentNode : document.body).appendChild(lista(null));
	}
};
