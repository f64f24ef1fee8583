/* FrmkBridge.js: puente entre la pagina y los servlets del framework.
   doSubmit carga la URL en un marco oculto; doRedirect la carga en la ventana. */
function FrmkBridge(nombre) {
	this.nombre = nombre;
}
FrmkBridge.prototype.doSubmit = function(url) {
	frmkIframe(this.nombre + "Marco").src = url;
};
FrmkBridge.prototype.doRedirect = function(url) {
	window.location.href = url;
};
