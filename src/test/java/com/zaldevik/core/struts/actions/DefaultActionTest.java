/*
 * Runs a DefaultAction subclass through execute with a minimal Struts setup, an ActionServlet
 * whose config proxy hands back a Jetty servlet context plus a bare Jetty Request, and checks
 * which forward each outcome picks. A PRAException or ErrorDataAccess thrown from doExecute leads
 * to the fail forward, and a data-access error also stores a message under Globals.ERROR_KEY. The
 * second test puts a SesionTO holding two menus into a Jetty session and checks puedoEscribir for
 * each system code.
 */
package com.zaldevik.core.struts.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaldevik.core.TO.MenuTO;
import com.zaldevik.core.dataAccess.Exceptions.ErrorDataAccess;
import com.zaldevik.core.exception.PRAException;
import com.zaldevik.core.sesion.SesionTO;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.action.ActionServlet;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.session.Session;
import org.eclipse.jetty.server.session.SessionData;
import org.eclipse.jetty.server.session.SessionHandler;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.util.log.Log;
import org.junit.jupiter.api.Test;

class DefaultActionTest {

    /** Accion de prueba: lanza la excepcion indicada o reenvia a "success". */
    static class Accion extends DefaultAction {
        /**
         * Set between calls; null makes doExecute succeed.
         */
        Exception error;

        Accion() {
            super(Accion.class.getName());
        }

        protected ActionForward doExecute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
                throws PRAException, ErrorDataAccess {
            // Each type is tested in turn because doExecute declares only these two. Any other
            // exception stored in error is ignored, and the call forwards to success.
            if (error instanceof PRAException) {
                throw (PRAException) error;
            }
            if (error instanceof ErrorDataAccess) {
                throw (ErrorDataAccess) error;
            }
            return mapping.findForward(SUCCESS);
        }
    }

    @Test
    void reenviosSegunElResultado() throws Exception {
        ActionMapping mapping = new ActionMapping();
        // Each forward's path is "/" plus its name plus ".jsp", so the assertions below can tell
        // from the path which one was chosen.
        for (String nombre : new String[] { DefaultAction.SUCCESS, DefaultAction.FAIL, DefaultAction.FAIL_INTERNO }) {
            mapping.addForwardConfig(new ActionForward(nombre, "/" + nombre + ".jsp", false));
        }
        ServletContextHandler manejador = new ServletContextHandler();
        manejador.setLogger(Log.getLogger(DefaultActionTest.class));
        ServletContext contexto = manejador.getServletContext();
        // init() is emptied so that init(ServletConfig) only stores the config and the servlet
        // does none of the Struts start-up work.
        ActionServlet servlet = new ActionServlet() {
            public void init() {
            }
        };
        servlet.init((ServletConfig) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { ServletConfig.class },
                (proxy, metodo, args) -> contexto));
        Accion accion = new Accion();
        accion.setServlet(servlet);

        // A Request with no channel or input can still hold attributes, and that is where the
        // error messages are read back from.
        Request peticion = new Request(null, null);
        assertEquals("/success.jsp", accion.execute(mapping, null, peticion, null).getPath());

        accion.error = new PRAException("El usuario no tiene acceso al sistema.");
        assertEquals("/fail.jsp", accion.execute(mapping, null, peticion, null).getPath());

        accion.error = new ErrorDataAccess("ORA-00942: table or view does not exist");
        assertEquals("/fail.jsp", accion.execute(mapping, null, peticion, null).getPath());
        // Only the data-access case is checked for a stored message; the message key is
        // KEY_ERROR_BBDD rather than the exception's own text.
        ActionMessages errores = (ActionMessages) peticion.getAttribute(Globals.ERROR_KEY);
        assertEquals(DefaultAction.KEY_ERROR_BBDD, ((ActionMessage) errores.get().next()).getKey());
    }

    @Test
    void puedoEscribirSegunLosMenusDeLaSesion() throws Exception {
        // The first argument is the menu id that puedoEscribir matches against the system code,
        // and the last is the access level: "E" for SIS1 and "L" for SIS2.
        MenuTO escritura = new MenuTO("SIS1", "0", "menu.sis1", "Sistema 1", "/sis1.do", "", "1", "1", "E");
        MenuTO lectura = new MenuTO("SIS2", "0", "menu.sis2", "Sistema 2", "/sis2.do", "", "1", "2", "L");
        // The session is built directly from SessionData, with no request or cookie, and is marked
        // resident before attributes are set on it.
        Session sesion = new Session(new SessionHandler(), new SessionData("s1", "/", "127.0.0.1", 0, 0, 0, -1));
        sesion.setResident(true);
        sesion.setAttribute("sesionTO", new SesionTO(new ArrayList(Arrays.asList(escritura, lectura))));
        Accion accion = new Accion();

        // SIS1 has the required access "E" and SIS2 has only "L". SIS3 has no menu in the session,
        // which gives a PRAException rather than false.
        assertTrue(accion.puedoEscribir("sesionTO", "E", sesion, "SIS1"));
        assertFalse(accion.puedoEscribir("sesionTO", "E", sesion, "SIS2"));
        assertThrows(PRAException.class, () -> accion.puedoEscribir("sesionTO", "E", sesion, "SIS3"));
    }
}
