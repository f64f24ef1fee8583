/* FrmkScripts.js: funciones que llaman las respuestas de los servlets del framework */

/* Rellena la lista 'destino' con las opciones "valor~etiqueta|valor~etiqueta|..." */
function frmkFillList(destino, datos) {
	for (var f = 0; f < document.forms.length; f++) {
		var lista = document.forms[f].elements[destino];
		if (lista && lista.options) {
			lista.options.length = 0;
			var filas = datos ? datos.split("|") : [];
			for (var i = 0; i < filas.length; i++) {
				var campos = filas[i].split("~");
				lista.options[lista.options.length] = new Option(campos[1], campos[0]);
			}
		}
	}
}
