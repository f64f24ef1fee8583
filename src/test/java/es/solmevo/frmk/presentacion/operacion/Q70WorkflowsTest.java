/*
 * Parses an inline struts-config with the Struts Digester rule set into a ModuleConfigImpl whose
 * action mappings are Q70PasosOPMapping, and checks how set-property elements become step data for
 * each workflow. It then calls Q70LogicaOperacionDePresentacion.updateWorkflows with that config
 * and a Q70WorkflowContainer bound to a mocked session that keeps its attributes in a HashMap.
 * This shows how a step sets the state of a workflow and how a step that ends a workflow removes
 * it along with the session attributes it registered.
 */
package es.solmevo.frmk.presentacion.operacion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import es.solmevo.frmk.presentacion.base.Q70PasosOPMapping;
import es.solmevo.frmk.presentacion.base.Q70Workflow;
import es.solmevo.frmk.presentacion.base.Q70WorkflowContainer;

import java.io.StringReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.digester.Digester;
import org.apache.struts.config.ConfigRuleSet;
import org.apache.struts.config.ModuleConfig;
import org.apache.struts.config.impl.ModuleConfigImpl;
import org.junit.Test;
import org.xml.sax.InputSource;

/**
 * Pasos de operación declarados en un struts-config y los workflows que
 * mantiene la lógica de operación de presentación.
 */
public class Q70WorkflowsTest {

	/**
	 * In the first action, order matters: newState and both nextState values come before the
	 * workflow switch and belong to alta; prevState comes after and belongs to otro. The repeated
	 * nextState entries add up to a set.
	 */
	private static final String CONFIG = "<struts-config><action-mappings type=\"" + Q70PasosOPMapping.class.getName() + "\">"
			+ "<action path=\"/inicio\" type=\"org.apache.struts.actions.ForwardAction\" parameter=\"/a.jsp\">"
			+ "<set-property property=\"primary\" value=\"alta\"/><set-property property=\"newState\" value=\"datos\"/>"
			+ "<set-property property=\"nextState\" value=\"confirmar\"/><set-property property=\"nextState\" value=\"datos\"/>"
			+ "<set-property property=\"workflow\" value=\"otro\"/><set-property property=\"prevState\" value=\"x\"/>"
			+ "<set-property property=\"mapa\" value=\"todas\"/><set-property property=\"erase\" value=\"a,b\"/>"
			+ "<set-property property=\"subOp\" value=\"init\"/><set-property property=\"subOpRetPath\" value=\"/vuelta.do\"/>"
			+ "<set-property property=\"callOpRemota\" value=\"end\"/><set-property property=\"routerClass\" value=\"R\"/>"
			+ "<set-property property=\"i18nKey\" value=\"botones\"/></action>"
			+ "<action path=\"/confirmar\" type=\"org.apache.struts.actions.ForwardAction\" parameter=\"/b.jsp\">"
			+ "<set-property property=\"primary\" value=\"alta\"/><set-property property=\"newState\" value=\"confirmar\"/>"
			+ "<set-property property=\"endsWorkflow\" value=\"true\"/></action>"
			+ "<action path=\"/libre\" type=\"org.apache.struts.actions.ForwardAction\" parameter=\"/c.jsp\">"
			+ "<set-property property=\"noWorkflowChecks\" value=\"true\"/></action>"
			+ "</action-mappings></struts-config>";

	private static ModuleConfig parsear() throws Exception {
		// The module prefix "/op" matches the servlet path that the mocked request returns.
		ModuleConfigImpl config = new ModuleConfigImpl("/op");
		Digester digester = new Digester();
		// The config must be on the stack before parsing so that the rule set adds the parsed
		// mappings to it.
		digester.push(config);
		digester.addRuleSet(new ConfigRuleSet());
		digester.parse(new InputSource(new StringReader(CONFIG)));
		return config;
	}

	/** Petición y sesión con atributos reales. */
	private static HttpServletRequest peticion(final HttpSession sesion) {
		// Only getSession and getServletPath are stubbed; any other call returns the Mockito
		// defaults of null, false or zero.
		HttpServletRequest request = mock(HttpServletRequest.class);
		when(request.getSession()).thenReturn(sesion);
		// Every step is seen as coming from this path, whichever mapping is passed in.
		when(request.getServletPath()).thenReturn("/op/confirmar.do");
		return request;
	}

	private static HttpSession sesion() {
		final Map atributos = new HashMap();
		HttpSession sesion = mock(HttpSession.class);
		// Set, remove and get all work on one map, so the container and the cleanup logic see real
		// session state.
		doAnswer(i -> atributos.put(i.getArgument(0), i.getArgument(1))).when(sesion).setAttribute(anyString(), any());
		doAnswer(i -> atributos.remove(i.getArgument(0))).when(sesion).removeAttribute(anyString());
		when(sesion.getAttribute(anyString())).thenAnswer(i -> atributos.get(i.getArgument(0)));
		return sesion;
	}

	@Test
	public void pasosDeclaradosEnStrutsConfig() throws Exception {
		ModuleConfig config = parsear();
		Q70PasosOPMapping inicio = (Q70PasosOPMapping) config.findActionConfig("/inicio");
		// The list keeps the workflows in the order they are declared.
		assertEquals(Arrays.asList(new String[] { "alta", "otro" }), inicio.getWorkflows());
		assertEquals("alta", inicio.getPrimary());
		Q70PasosOPMapping.WorkflowData alta = inicio.getWorkflowData("alta");
		assertEquals("datos", alta.getNewState());
		assertEquals(new HashSet(Arrays.asList(new String[] { "confirmar", "datos" })), alta.getNextStates());
		// prevStates is null when none is declared, while nextStates for otro is an empty set
		// rather than null.
		assertNull(alta.getPrevStates());
		assertFalse(alta.getEndsWorkflow());
		assertEquals(new HashSet(Arrays.asList(new String[] { "x" })), inicio.getWorkflowData("otro").getPrevStates());
		assertTrue(inicio.getWorkflowData("otro").getNextStates().isEmpty());
		// An undeclared label gives null.
		assertNull(inicio.getWorkflowData("ninguno"));
		assertFalse(inicio.hasNoWorkflowChecksSet());
		// The seven plain properties are joined into one string so that a single assertion
		// compares them all.
		assertEquals("todas|a,b|init|/vuelta.do|end|R|botones", inicio.getMapa() + "|" + inicio.getErase() + "|" + inicio.getSubOp()
				+ "|" + inicio.getSubOpRetPath() + "|" + inicio.getCallOpRemota() + "|" + inicio.getRouterClass() + "|" + inicio.getI18nKey());
		assertTrue(((Q70PasosOPMapping) config.findActionConfig("/confirmar")).getWorkflowData("alta").getEndsWorkflow());
		assertTrue(((Q70PasosOPMapping) config.findActionConfig("/libre")).hasNoWorkflowChecksSet());
	}

	@Test
	public void workflowsPorSesion() throws Exception {
		ModuleConfig config = parsear();
		HttpSession sesion = sesion();
		HttpServletRequest request = peticion(sesion);
		Q70WorkflowContainer container = Q70WorkflowContainer.get(sesion);
		// The container is kept in the session, so a second get returns the same instance.
		assertSame(container, Q70WorkflowContainer.get(sesion));
		Q70LogicaOperacionDePresentacion logica = new Q70LogicaOperacionDePresentacion(null);

		// El paso inicial fija el estado y los siguientes permitidos
		logica.updateWorkflows(request, (Q70PasosOPMapping) config.findActionConfig("/inicio"), container);
		// The primary workflow is the one named by the mapping's primary property.
		Q70Workflow alta = container.getPrimary();
		assertEquals("alta", container.getPrimaryLabel());
		assertEquals("datos", alta.getCurrentState());
		assertTrue(alta.getDefinedNextStates().contains("confirmar"));

		// El paso que termina el workflow lo elimina con sus atributos de sesión
		alta.getAttributeNames().add("datosAlta");
		// Only names registered on the workflow are removed when it ends; ajeno is registered
		// nowhere.
		alta.getCleanupObjectNames().add("temporalAlta");
		sesion.setAttribute("datosAlta", "1");
		sesion.setAttribute("temporalAlta", "2");
		sesion.setAttribute("ajeno", "3");
		// confirmar sets endsWorkflow for alta, so this step ends that workflow.
		logica.updateWorkflows(request, (Q70PasosOPMapping) config.findActionConfig("/confirmar"), container);
		assertNull(container.get("alta"));
		assertNull(sesion.getAttribute("datosAlta"));
		assertNull(sesion.getAttribute("temporalAlta"));
		// An attribute the workflow never registered stays in the session.
		assertEquals("3", sesion.getAttribute("ajeno"));
		// otro, opened by the inicio step, is still present after alta ends.
		assertEquals(new HashSet(Arrays.asList(new String[] { "otro" })), container.getWorkflowLabels());
	}
}
