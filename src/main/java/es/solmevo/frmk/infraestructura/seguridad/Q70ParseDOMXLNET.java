/*
 * Turns a session XML document from the XL-Net toolkit into a tree of Commons BeanUtils DynaBeans.
 * execute walks the DOM with analiza, which maps the recognised elements into nested HashMaps. It
 * then passes the map stored under the n38 key to getSecurityContext, which makes each map into a
 * DynaBean whose properties are that map's keys.
 */
package es.solmevo.frmk.infraestructura.seguridad;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.beanutils.BasicDynaBean;
import org.apache.commons.beanutils.BasicDynaClass;
import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaProperty;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Q70ParseDOMXLNET {

	/**
	 * Every failure becomes one Q70SeguridadException. This includes a document with no n38
	 * element, where the lookup yields null and getSecurityContext then fails.
	 */
	public DynaBean execute(Document paramDocument) throws Q70SeguridadException {
		try {
			HashMap objAnalizado = analiza(paramDocument.getChildNodes());
			return getSecurityContext((HashMap) objAnalizado.get("n38"), "n38");
		} catch (Exception e) {
			throw new Q70SeguridadException(this.getClass().getName(), "execute", "Error Parseando XL-Net", e);
		}
	}

	/**
	 * Recursive: each recognised element adds one entry to this level's map, and container
	 * elements add a nested map built from their children. Non-element nodes and unknown names are
	 * skipped, and a repeated key keeps the last sibling's value.
	 */
	public HashMap analiza(NodeList nodeList) throws Exception {
		HashMap contenedor = new HashMap();
		Node node = null;
		Node nodeHijo = null;
		NodeList nodeListtemp = null;
		for (int i = 0; i < nodeList.getLength(); i++) {
			node = nodeList.item(i);
			switch (node.getNodeType()) {
				case Node.ELEMENT_NODE: {
					if (node.getNodeName().equals("n38"))
						contenedor.put("n38", analiza(node.getChildNodes()));
					if (node.getNodeName().equals("elementos"))
						contenedor.put(node.getAttributes().item(0).getNodeValue(), analiza(node.getChildNodes()));
					if (node.getNodeName().equals("elemento"))
						contenedor.put(node.getAttributes().item(0).getNodeValue(), analiza(node.getChildNodes()));
					// A parametro is stored as a list of its valor texts when it has two or more,
					// or as the bare string when it has one; with none, get(0) throws and the
					// whole parse fails. Example: valores a and b give [a, b], while a alone gives
					// a.
					if (node.getNodeName().equals("parametro")) {
						ArrayList arrayList = new ArrayList();
						nodeListtemp = node.getChildNodes();
						String tmpStr = "";
						for (int j = 0; j < nodeListtemp.getLength(); j++) {
							nodeHijo = nodeListtemp.item(j);
							if (nodeHijo.getNodeName().equals("valor")) {
								if (nodeHijo.getChildNodes().item(0) != null)
									tmpStr = nodeHijo.getChildNodes().item(0).getNodeValue();
								else
									tmpStr = "";
								arrayList.add(tmpStr);
							}
						}// Fin for
						if (arrayList.size() > 1) {
							contenedor.put(node.getAttributes().item(0).getNodeValue(), arrayList);
						} else {
							contenedor.put(node.getAttributes().item(0).getNodeValue(), arrayList.get(0));
						}
					}// Fin if
					// Keyed by the text of the first attribute, read through that attribute node's
					// own text child.
					if (node.getNodeName().equals("error") || node.getNodeName().equals("informacion") || node.getNodeName().equals("warning")) {
						contenedor.put(node.getAttributes().item(0).getChildNodes().item(0).getNodeValue(), analiza(node.getChildNodes()));
					}
					if (node.getNodeName().equals("descripcionCA") || node.getNodeName().equals("descripcionEU") || node.getNodeName().equals("componente")
							|| node.getNodeName().equals("motivo")) {
						contenedor.put(node.getNodeName(), node.getChildNodes().item(0).getNodeValue());
					}
				}// Fin ELEMENT_NODE
			}// Fin Switch
		}// Fin for
		return contenedor;
	}

	public static DynaBean getSecurityContext(HashMap parametros, String bean_name_param) throws Q70SeguridadException {
		DynaBean securityContext = null;
		try {

			// The first pass declares the properties: nested maps are typed DynaBean, and other
			// values take their runtime class. They must all exist before newInstance, which is
			// why declaring and setting are two loops.
			DynaProperty[] props = new DynaProperty[parametros.size()];
			Iterator it = parametros.keySet().iterator();
			int i = 0;
			String key = "";
			while (it.hasNext()) {
				key = (String) it.next();
				if (parametros.get(key) instanceof HashMap)
					props[i] = new DynaProperty(key, DynaBean.class);
				else
					props[i] = new DynaProperty(key, (parametros.get(key)).getClass());
				i++;
			}

			BasicDynaClass dynaClass = new BasicDynaClass(bean_name_param, BasicDynaBean.class, props);

			securityContext = dynaClass.newInstance();

			for (Iterator ite = parametros.keySet().iterator(); ite.hasNext();) {
				key = (String) ite.next();
				
				if (parametros.get(key) instanceof HashMap) {
  					// A nested map becomes a bean named after its key, e.g. the map under APP
  					// becomes bean APP.
  					securityContext.set(key, getSecurityContext(((HashMap) parametros.get(key)), key));
				}else {
                    securityContext.set(key, parametros.get(key));
                }
			}
		} catch (Exception ex) {
			throw new Q70SeguridadException(Q70ParseDOMXLNET.class.getName(), "getSecurityContext", "Error creando el contexto de seguridad " + bean_name_param, ex);
		}
		return securityContext;
	}

}
