-- Esquema de la aplicacion q70app (se ejecuta en cada conexion: idempotente)
CREATE TABLE IF NOT EXISTS Q70LOG_NAVEGACION (
	TIMESTAMP VARCHAR(25),
	APLICACION VARCHAR(15),
	COD_PAIS VARCHAR(2),
	CANAL VARCHAR(10),
	COD_ENTIDAD VARCHAR(15),
	ID_USUARIO VARCHAR(25),
	ID_SESION VARCHAR(40),
	COD_OPERACION VARCHAR(10),
	NUM_OPERACION VARCHAR(10),
	COD_PAGINA VARCHAR(30),
	NUM_PAGINA VARCHAR(10),
	COD_RESPUESTA VARCHAR(10),
	TIPO VARCHAR(10)
);
-- Contextos de sesion de usuario: una fila por atributo (Q70PersistenciaSesionUsuarioDesdeBD)
CREATE TABLE IF NOT EXISTS Q70SESIONES (
	ID_SES VARCHAR(100),
	ATRIBUTO_SES VARCHAR(100),
	DATOS_SES VARBINARY(65536)
);
-- Contextos en varias filas con columna de tipo (Q70PersistenciaDesdeBDMultifila)
CREATE TABLE IF NOT EXISTS Q70CONTEXTOS (
	TIPO_CTX VARCHAR(30),
	ID_CTX VARCHAR(100),
	ATRIBUTO_CTX VARCHAR(100),
	DATOS_CTX VARBINARY(65536)
);
-- Contexto global de la aplicacion (Q70PersistenciaGlobalDesdeBD): ID y despues sus atributos
CREATE TABLE IF NOT EXISTS Q70CTX_APLICACION (
	ID VARCHAR(30),
	TITULO VARCHAR(100),
	VISITAS INTEGER
);
-- Tablas de codigos de ejemplo: paises (multilenguaje vertical), provincias
-- (multilenguaje horizontal, enlazadas a paises por PAIS) y monedas
CREATE TABLE IF NOT EXISTS Q70T_PAIS (
	CODIGO VARCHAR(2),
	IDIOMA VARCHAR(2),
	DESCRIPCION VARCHAR(40)
);
MERGE INTO Q70T_PAIS KEY (CODIGO, IDIOMA) VALUES
	('ES', 'es', 'España'), ('ES', 'eu', 'Espainia'),
	('FR', 'es', 'Francia'), ('FR', 'eu', 'Frantzia');
CREATE TABLE IF NOT EXISTS Q70T_PROVINCIA (
	CODIGO VARCHAR(2),
	PAIS VARCHAR(2),
	DESC_ES VARCHAR(40),
	DESC_EU VARCHAR(40)
);
MERGE INTO Q70T_PROVINCIA KEY (CODIGO) VALUES
	('01', 'ES', 'Álava', 'Araba'), ('20', 'ES', 'Guipúzcoa', 'Gipuzkoa'),
	('48', 'ES', 'Vizcaya', 'Bizkaia'), ('64', 'FR', 'Pirineos Atlánticos', 'Pirinio Atlantikoak');
CREATE TABLE IF NOT EXISTS Q70T_MONEDA (
	CODIGO VARCHAR(3),
	NOMBRE VARCHAR(20)
);
MERGE INTO Q70T_MONEDA KEY (CODIGO) VALUES ('EUR', 'Euro'), ('USD', 'Dolar');
-- Dialogos apilados de las suboperaciones remotas
CREATE TABLE IF NOT EXISTS Q7003S00 (
	HASH VARCHAR(64) PRIMARY KEY,
	RETPATH VARCHAR(500),
	CTXOOPAP BLOB
);
