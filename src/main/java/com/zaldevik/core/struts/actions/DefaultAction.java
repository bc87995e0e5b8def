package com.zaldevik.core.struts.actions;

import com.zaldevik.core.TO.MenuTO;
import com.zaldevik.core.dataAccess.Exceptions.ErrorDataAccess;
import com.zaldevik.core.exception.PRAException;
import com.zaldevik.core.mlanguage.LocaleManager;
import com.zaldevik.core.sesion.SesionTO;
import com.zaldevik.core.settings.Configuration;
import com.zaldevik.core.trace.ILog;
import com.zaldevik.core.trace.LogFactory;

import java.io.IOException;
import java.util.ArrayList;

import javax.naming.NamingException;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Base Struts action: subclasses implement doExecute, and execute maps whatever it throws to a
 * forward.
 */
public abstract class DefaultAction extends Action {

  // objeto para la traza
  private String name = "";

  private ILog l = null;

  public final static String SUCCESS = "success";

  public final static String KEY_ERROR_BBDD = "ifaz.pra.bbdd.error";
  
  public final static String KEY_ERROR_INTERNO_BBDD = "ifaz.pra.error";

  public final static String KEY_ERROR_INTERNO = "ifaz.pra.errorInterno";

  public final static String FAIL = "fail";

  public final static String FAIL_INTERNO = "failInterno";

  /**
   * Property key naming the locale manager class.
   */
  public final static String LOCALE_PROPERTY = "pra.locale.LocaleManager";

  private static Configuration config;

  /**
   * The locale manager being used.
   */
  LocaleManager localeManager = null;

  public DefaultAction(String name) {

    this.name = name;
    // Each subclass gets its own core log, named by the string passed to this constructor.
    l = LogFactory.getCoreLog(name);
  }

  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    // The catch order matters: Exception must stay last, or the more specific handlers become
    // unreachable.
    try {
      return doExecute(mapping, form, request, response);
    } catch (PRAException internalError) {
      pDebug(internalError.toString());
      internalError.printStackTrace();
      // The overload is picked by static type, so this goes to the PRAException handler and
      // forwards to FAIL, not FAIL_INTERNO.
      return doOnInternalErrorException(mapping, form, request, response, internalError);
    } catch (IOException e) {
      pDebug(e.toString());
      e.printStackTrace();
      return doOnInternalErrorException(mapping, form, request, response, e);
    } catch (ServletException e) {
      pDebug(e.toString());
      e.printStackTrace();
      return doOnInternalErrorException(mapping, form, request, response, e);
    } catch (NamingException e) {
      pDebug(e.toString());
      e.printStackTrace();
      return doOnInternalErrorException(mapping, form, request, response, e);
    } catch (ClassNotFoundException e) {
      pDebug(e.toString());
      e.printStackTrace();
      return doOnInternalErrorException(mapping, form, request, response, e);
    } catch (ErrorDataAccess e) {
      pDebug(e.toString());
      e.printStackTrace();
      // Only ErrorDataAccess reaches the database handler, which stores the KEY_ERROR_BBDD message
      // and forwards to FAIL.
      return doOnBBDDErrorException(mapping, form, request, response, e);
    } catch (Exception e) {
      pDebug(e.toString());
      e.printStackTrace();
      // Any other exception, unchecked ones included, gets the generic internal error message and
      // FAIL_INTERNO.
      return doOnInternalErrorException(mapping, form, request, response, e);
    }
  }

  /**
   * Metodo que debe de implementar cada action.
   * 
   * @param mapping
   *          The ActionMapping used to select this instance
   * @param form
   *          The optional ActionForm bean for this request (if any)
   * @param request
   *          The HTTP request we are processing
   * @param response
   *          The HTTP response we are creating
   * @throws IOException
   *           if an input/output error occurs
   * @throws ServletException
   *           if a servlet exception occurs
   * @return The ActionForward instance describing where and how control should be forwarded, or <code>null</code> if the response has
   *         already been completed
   * @exception IOException
   *              if an input/output error occurs
   * @exception ServletException
   *              if a servlet exception occurs
   */
  protected abstract ActionForward doExecute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException, PRAException, NamingException, ClassNotFoundException, ErrorDataAccess;

  protected ActionForward doOnInternalErrorException(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response, PRAException internalError)
        throws IOException, ServletException {

    // Logs through the servlet container with the full stack trace, but saves no ActionErrors for
    // the view.
    ServletContext servletContext = servlet.getServletConfig().getServletContext();
    servletContext.log(internalError.getMessage(), internalError);
    return (mapping.findForward(FAIL));
  }

  protected ActionForward doOnInternalErrorException(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response, Exception internalError)
        throws IOException, ServletException {

    ActionErrors err = new ActionErrors();
    // The FAIL_INTERNO page must show errors under this property name to display the message.
    err.add("errorBaseDatos", new ActionError(KEY_ERROR_INTERNO));
    saveErrors(request, err);
    return (mapping.findForward(FAIL_INTERNO));
  }

  protected ActionForward doOnBBDDErrorException(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response, ErrorDataAccess errorDataAccess) {

    ActionErrors errors = new ActionErrors();
    errors.add("errorBaseDatosd", new ActionError(KEY_ERROR_BBDD));
    saveErrors(request, errors);
    return (mapping.findForward(FAIL));

  }

  /**
   * These wrappers map onto ILog levels; pSev goes to fatal.
   */
  public void pDebug(String debugMessage) {

    l.debug(debugMessage);
  }

  public void pError(String errorMessage) {

    l.error(errorMessage);
  }

  public void pInf(String infoMessage) {

    l.info(infoMessage);
  }

  public void pWar(String warMessage) {

    l.warn(warMessage);
  }

  public void pSev(String severeMessage) {

    l.fatal(severeMessage);
  }

  /**
   * 
   * A partir del <code>keySessionObject</code> recupero el objeto SesionTO de la sesion correspondiente. Me recorro su array menus y saco
   * el <code>acceso</code> el cual comparo con <code>codigoAccesoEscritura</code> si <code>acceso.equals(codigoAccesoEscritura)</code>,
   * significa que el usuario en cuestion tiene privilegios de escritura, en caso de que fuera leer, el acceso seria el codigo de nivel de
   * Lectura, con lo que compararia el acceso con dicho valor. El <code>codigoSistema </code> es el sistema en curso, me lo recorro en
   * SesionTO.menu hasta localizarlo, de ahi saco el nivel de acceso, con lo que comparo con el argumento
   * <code>codigoAccesoEscritura</code>
   * 
   * @param keySessionObject
   * @param codigoAccesoEscritura
   * @param session
   * @param codigoSistema
   * @return
   * @throws PRAException
   */
  protected boolean puedoEscribir(String keySessionObject, String codigoAccesoEscritura, HttpSession session, String codigoSistema)
        throws PRAException {

    // Returns false when the menu is found with a different access code; throws only when no menu
    // matches.
    boolean retorno = false;
    boolean encontrado = false;
    // Obtengo el sesion objecto
    SesionTO sessionTO = (SesionTO) session.getAttribute(keySessionObject);
    // obtento el array de menus
    ArrayList aMenuIntermedio = sessionTO.getMenus();
    for (int j = 0; j < aMenuIntermedio.size(); j++) {
      MenuTO menuTO = (MenuTO) aMenuIntermedio.get(j);
      // codigoSistema must not be null. The first menu with a matching id decides the result, so
      // later duplicates are ignored.
      if (codigoSistema.equals(menuTO.getIdMenu())) {
        encontrado = true;
        // getAcceso must not be null. Access must equal codigoAccesoEscritura exactly: e.g. a
        // read-only code compared with the write code gives false.
        retorno = menuTO.getAcceso().equals(codigoAccesoEscritura);
        break;

      }

    }

    if (!encontrado) {
      throw new PRAException("El usuario no tiene acceso al sistema.");

    }

    return retorno;
  }

}
