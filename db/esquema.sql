-- Tablas de ZalreDex. Se puede cargar varias veces.

-- Codigo numerico equivalente de cada local, que es el que se envia al servicio de puntos.
CREATE TABLE IF NOT EXISTS local_equivalente (
	cod_local text PRIMARY KEY,
	cod_equivalente_num text NOT NULL
);

-- Bitacora: una fila por cada llamada al servicio de puntos.
CREATE TABLE IF NOT EXISTS log_operacion (
	id serial PRIMARY KEY,
	cod_grupo_cia text,
	cod_cia text,
	cod_local text,
	doc_identidad text,
	num_tarjeta text,
	empleado_id text,
	tipo_operacion text,
	operacion text,
	input text,
	output text,
	estado text,
	transaccion_id text,
	num_autorizacion text,
	num_pedido_vta text,
	fecha text,
	fec_registro timestamp NOT NULL DEFAULT now()
);
