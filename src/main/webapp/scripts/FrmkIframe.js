/* FrmkIframe.js: marco oculto en el que un puente carga las respuestas del servidor */
function frmkIframe(nombre) {
	var marco = document.getElementById(nombre);
	if (!marco) {
		marco = document.createElement("iframe");
		marco.id = nombre;
		marco.name = nombre;
		marco.style.display = "none";
		document.body.appendChild(marco);
	}
	return marco;
}
