/*
 * Runs a Swing wizard that renews a certificate held on a PKCS#11 smart card: pick a language,
 * download a remote configuration, list the card's certificates, then renew the chosen one through
 * a web service client. Three screens are built in turn inside the window winMain by
 * seleccionIdioma, activePanelConfiguracion and pantallaCertificado, and the previous screen is
 * hidden before the next is added. The buttons and the certificate combo share one listener,
 * actionPerformed, which tells them apart by event source. Instance fields carry the
 * configuration, the card lists and the selected certificate from step to step, so
 * descargarConfiguracion must finish before pantallaCertificado, and a successful renewal ends the
 * JVM.
 */
package org.dalralio.aca2;

import iaik.pkcs.pkcs11.Session;
import iaik.pkcs.pkcs11.Token;
import iaik.pkcs.pkcs11.TokenException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.net.URI;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.WindowConstants;
import javax.swing.border.LineBorder;

import org.dalralio.aca2.apprenovaciononline.erroresws.ErroresWsException;
import org.dalralio.aca2.apprenovaciononline.erroresws.TimeOutWsException;
import org.dalralio.aca2.apprenovaciononline.exceptions.ClavesDisasociadasException;
import org.dalralio.aca2.apprenovaciononline.exceptions.DescargaConfiguracionException;
import org.dalralio.aca2.apprenovaciononline.genericClass.exceptions.CertificadoAborrarNoExisteException;
import org.dalralio.aca2.apprenovaciononline.genericClass.exceptions.CertificadoYaExisteException;
import org.dalralio.aca2.apprenovaciononline.genericClass.exceptions.ErrorRasKOException;
import org.dalralio.aca2.apprenovaciononline.genericClass.exceptions.NoHayCertficadoAImportar;
import org.dalralio.aca2.apprenovaciononline.genericClass.exceptions.NoHayTarjetaException;
import org.dalralio.aca2.apprenovaciononline.genericClass.exceptions.PinBloqueadoException;
import org.dalralio.aca2.apprenovaciononline.genericClass.exceptions.PinIncorrectException;
import org.dalralio.aca2.apprenovaciononline.genericClass.exceptions.TarjetaNoSoportadaException;
import org.dalralio.aca2.apprenovaciononline.genericClass.logger.TrazasSingleton;
import org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11.TO.TarjetaTO;
import org.dalralio.aca2.apprenovaciononline.pkcs.pkcs11.info.RenovacionTarjeta;
import org.dalralio.aca2.apprenovaciononline.sis.firma.util.excepciones.ErrorAlFirmarException;
import org.dalralio.aca2.pojos.CfgApp;
import org.dalralio.aca2.pojos.Configuracion;
import org.dalralio.aca2.pojos.DatosCenso;
import org.dalralio.aca2.pojos.DatosCertificado;
import org.dalralio.aca2.pojos.Parametro;
import org.dalralio.aca2.pojos.Tarjeta;
import org.dalralio.aca2.pojos.TarjetaAdmitida;
import org.dalralio.aca2.pojos.Version;
import org.dalralio.aca2.tarjeta.util.Firma;
import org.dalralio.aca2.tarjeta.util.MetodosGenericos;
import org.dalralio.aca2.tarjeta.util.UtilsTarjeta;
import org.dalralio.aca2.util.ComboObject;
import org.dalralio.aca2.util.Entorno;
import org.dalralio.aca2.util.LoggerRenovacion;
import org.dalralio.aca2.util.SO;
import org.dalralio.aca2.util.Util;
import org.dalralio.aca2.util.UtilCertificados;
import org.dalralio.aca2.util.UtilConfiguracion;
import org.dalralio.aca2.util.UtilEntorno;
import org.dalralio.aca2.util.UtilProperties;
import org.dalralio.aca2.wsclient.ClienteRenovacionOnline;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

/**
 * The frame object itself is never shown; it acts as the shared ActionListener and holds the
 * wizard state, while every screen is placed in the separate JFrame winMain that the constructor
 * creates.
 */
public class AppWindow extends JFrame implements ActionListener  {

	private static final long serialVersionUID = 1L;
	
	/** VERSION APLICACION */
	private static final String VERSION_APP = "3.4";

	/** ENUMERADO PARA CONTROL DE ESTADOS */
	enum Estados {

		/** Estado en el que se puede renovar */
		POSIBLE_RENOVAR,

		/** Estado esperar renovaci\u00f3n */
		EN_ESPERA_RENOVACION
	}

	/** LOG4J. */
	private static final Logger logger = LoggerRenovacion.getLoggerRenovacion("apprenovaciononline");

	/** TRAZAS. */
	static TrazasSingleton trazas = TrazasSingleton.getInstance(
			System.getProperty("user.home") + "\\AppData\\Local",
			"ACA2RENOVACIONONLINE", null, 0, 1);

	/**
	 * Class name passed as the source tag on trazas calls, so trace lines from this window can be
	 * told apart from other classes' lines.
	 */
	private static String nombreClase = AppWindow.class.getName();

	/**
	 * Policy OID compared with the selected certificate's policy. When the two are equal and the
	 * CONSULTA_CENSO parameter is SI, a renewal first checks the census service through
	 * llamarCenso.
	 */
	private static String OID_SCD_COLEGIADO = "1.3.6.1.4.1.16533.10.2.1";

	/** Tipo renovacion simple  */
	private static String RENOVACION_SIMPLE = "S";

	/** Tipo renovacion compleja */
	private static String RENOVACION_COMPLEJA = "C";

	/** CARACTERES PERMITIDOS */
	private static int MAX_CARACTERES_MOSTRAR = 103;
	/**
	 * Width in characters at which showMsg and showErr wrap a message into two HTML lines; the
	 * constructor copies the Windows, Mac or Linux value into config_caracteres from os.name.
	 */
	private static int MAX_CARACTERES_MOSTRAR_MAC = 104;
	private static int MAX_CARACTERES_MOSTRAR_LINUX = 104;

	/** Configuracion de la aplicacion */
	public CfgApp cfgApp 	= new CfgApp();

	/**
	 * Language code taken from utilProperties when Next is pressed on the first screen; every
	 * later UtilConfiguracion.getTexto call and every per-language properties branch is keyed on
	 * this value.
	 */
	public String sIdiomaSeleccionado = "";
	
	/**
	 * Labels appended to the version line on the first screen and to the window title, where
	 * descargarConfiguracion looks for them as substrings of the download endpoint URL.
	 */
	private static String ENTORNO_DEMO = "demo";
	private static String ENTORNO_INTEGRACION = "integracion";

	Font fuenteGeneral;
	JPanel firstP;
	JPanel firstF;
	JPanel buttonP;
	Panel firstP1,firstP3,firstP4;
	Panel fDescargarConfiguracion;
	/**
	 * actionPerformed identifies each button by comparing e.getSource() with these fields, so a
	 * field must refer to the instance currently on screen for its click to be recognised.
	 */
	JButton renovarB,cerrarB,bCerrarConfiguracion,bReintentarConfiguracion,bSiguienteConfiguracion,bAtualizar;
	JComboBox cmbCertificados = new JComboBox();
	JComboBox cmbIdiomas = new JComboBox();
	TextField pinTarjeta;
	/**
	 * A long run of spaces used as label text so labels and spacer panels reserve width under
	 * FlowLayout; labelError also starts with it.
	 */
	String espacios = "                                                                                                                                                                                                                                                                                    " ;
	String sPrepararComboCertificados = "                                                                                                    " ;
	/**
	 * Message label that pantallaCertificado places as the only child of firstP3; showMsg, showErr
	 * and deleteMsg reach it as component 0 of that panel.
	 */
	JLabel labelError = new JLabel(espacios);
	JLabel labelConfiguracion;
	/**
	 * Conditions-of-use checkbox on the certificate screen; a renewal does not start until it is
	 * ticked.
	 */
	JCheckBox check=new JCheckBox();
	/**
	 * Web service client, created anew before each download, census check and renewal call.
	 */
	ClienteRenovacionOnline 	   cliente;
  	boolean bTarjetaBloqueada=false;
	/**
	 * Certificates validated from the card tokens; combo item value i+1 shows element i, leaving
	 * value 0 for the prompt.
	 */
	List<DatosCertificado> listaCertificados;
	
	JPanel pDescargaConfiguracion,pMensajeConfiguracion,pLogoAca,pBanderas,pSeleccionIdiomaTextos, pSeleccionIdiomasGeneral,pBotonConectar,pEspacioIdioma,pInformacion;
	/**
	 * Remaining PIN tries, read back from the card after a wrong or blocked PIN and handed to
	 * setNumeroIntentos.
	 */
	int iNumeroIntentosPin=3;
	/**
	 * Highest number of characters the PIN field accepts from typing; the key listener in
	 * pantallaCertificado drops keystrokes at this length.
	 */
	int limitePin =100;
	JDialog dialog;
	/**
	 * Localized "downloading configuration" text chosen by activePanelConfiguracion and shown
	 * again by updateDescargaConfiguracion on a retry.
	 */
	String sMensajeDescargaConfiguracion = "";
	List<Tarjeta> 			   listDatosTarjeta;
	/**
	 * Card whose slot id matches the chosen certificate; actionPerformed sets it before signing,
	 * the renewal methods use it for PIN retries and key operations, and recargar refreshes it.
	 */
	TarjetaTO tarjeta;
	List<TarjetaTO> listTarjeta;
	/**
	 * Field initializers run in textual order, so each helper here is built from the one above:
	 * properties from trazas, environment from properties, card utilities from environment.
	 */
	UtilProperties utilProperties = new UtilProperties(trazas);
	UtilEntorno    utilEntorno    = new UtilEntorno(utilProperties);
	UtilsTarjeta utilsTarjeta = new UtilsTarjeta(utilEntorno);
	/**
	 * Stays null until descargarConfiguracion downloads it; every localized text lookup after the
	 * first two screens reads configuracion.getTextos().
	 */
	Configuracion  configuracion;
	JFrame winMain;
	
	/**
	 * Renewal state copied from the selected DatosCertificado when Renovar is pressed and read
	 * later by renovar; firmaDatos holds the signature from obtenerFirmaDatos and travels with
	 * every web service call.
	 */
	String sBase64;
	String[]	firmaDatosarr;
	String		firmaDatos;
	String numSerie;
	String tipoRenovacion;
	String oidPolitica;	      
	String subject;
	String san;
	String url;
	/**
	 * Wrap width used by showMsg and showErr, set once in the constructor from os.name.
	 */
	int config_caracteres;

	/**
	 * Builds and shows an empty winMain and applies OS-dependent fonts and settings; the screens
	 * themselves are added later by controller.
	 */
	public AppWindow(){
		
			// winMain is shown empty at 700x500, centered and fixed in size; seleccionIdioma fills
			// it.
			winMain = new JFrame("E-Renovaci\u00f3n Online");
			winMain.setVisible(false);
			winMain.setBackground(new Color(255, 255, 255));
			// With DO_NOTHING_ON_CLOSE, closing the window only runs the listener below, so
			// Control.cerrarApp runs through onExit before the JVM stops.
			winMain.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
	
			winMain.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent evt) {
					onExit();
				}
			});
	
			winMain.setSize(700, 500);
			winMain.setLocationRelativeTo(null);
			winMain.setResizable(false);
			winMain.setVisible(true);
	
			// Windows gets Verdana 12 and 103-character wrapping; Mac gets Arial 10 and 104; any
			// other name is treated as Linux with Arial 10 and 104. The OS value stored in cfgApp
			// later picks the card driver.
			final String osname = System.getProperty("os.name", "");
			
			if (osname.startsWith("Windows")) {
				fuenteGeneral = new Font("Verdana", Font.BOLD, 12);
				cfgApp.setSo(utilProperties.getProperty("so.windows"));
				config_caracteres=MAX_CARACTERES_MOSTRAR;
			}
			else
			{
				fuenteGeneral = new Font("Arial", Font.BOLD, 10);
				if (osname.startsWith("Mac")) {
					cfgApp.setSo(utilProperties.getProperty("so.mac"));
					config_caracteres=MAX_CARACTERES_MOSTRAR_MAC;
				}
				else
				{
					cfgApp.setSo(utilProperties.getProperty("so.linux"));
					config_caracteres=MAX_CARACTERES_MOSTRAR_LINUX;
				}
			}
			
			// JSSE reads these trust-store system properties when the default SSL context is first
			// created, so they are set here before any ClienteRenovacionOnline call; when
			// utilEntorno.esEjecucionEclipse() is true the path comes from utilEntorno, otherwise
			// a keystore file name relative to the working directory is used.
			if (utilEntorno.esEjecucionEclipse()){
				System.setProperty("javax.net.ssl.trustStore", utilEntorno.getPathToCacerts());
				trazas.trazaInfo(nombreClase, "DEPURACION EN ECLISE: cacerts = " + System.getProperty("javax.net.ssl.trustStore"));
			} else {
				System.setProperty("javax.net.ssl.trustStore", "acacacerts.jks");
				System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
			}
			
	}

	/**
	 * Shared exit path for the window-close listener and the renewal maintenance branch:
	 * Control.cerrarApp runs first, then System.exit(0) ends the JVM.
	 */
	public void onExit() {

		System.err.println("Exit");
		new Control().cerrarApp();
		System.exit(0);

	}

	 /**
	  * Entry point of the wizard; it only builds the language screen, and the language combo calls
	  * it again to rebuild that screen in a new locale.
	  */
	 public	void controller() throws IOException {
		
			seleccionIdioma();
	 }


	 	
	 	
	/**
	 * Builds the first screen: ACA logo, language prompt, language combo, version line and
	 * Next/Cancel buttons, all texted from the JVM default locale.
	 */
	public void seleccionIdioma() throws IOException {

		Locale idioma;
		// Texts are chosen by an exact match of the default locale's toString, so a locale such as
		// es_MX falls through to the Spanish default branch.
		idioma = Locale.getDefault();
		
		ImageIcon imagenLogo = new ImageIcon(IOUtils.toByteArray(getClass().getClassLoader().getResourceAsStream("img/logo_aca.jpg")));
		ImageIcon iconoEscalaLogo = new ImageIcon(imagenLogo.getImage().getScaledInstance(290, 136, java.awt.Image.SCALE_DEFAULT));
		JLabel lLabelLogo = new JLabel(iconoEscalaLogo);
		lLabelLogo.updateUI();
		
		JLabel labelIdioma;
		String sMensaje="";
		String botonSig="";
		String botonCan="";
		String ajuste="                                                                                                                                                                                                                  ";
		String version="";
		JLabel lLabelTransparente;
		String idioStr=idioma.toString();
		int idiomaSel=0;
		
		// Each branch sets the prompt, five combo labels joined by --, button captions, the
		// version word and idiomaSel, and shortens the spacer ajuste by its own amount; es_ES, for
		// example, drops the first character and the last 17.
		if(idioStr.equals("es_ES"))
		{
			labelIdioma = new JLabel(utilProperties.getProperty("seleccione.idioma.espanol"));
			sMensaje = "Espa\u00f1ol--Ingl\u00e9s--Catal\u00e1n--Gallego--Euskera";
			botonSig = "Siguiente";
			botonCan = "Cancelar";
			version= "Versi\u00f3n";
			idiomaSel=0;
			ajuste=ajuste.substring(1, ajuste.length()-17);
		}
		else if(idioStr.equals("en_EN"))
		{		
			labelIdioma = new JLabel(utilProperties.getProperty("seleccione.idioma.ingles"));
			sMensaje = "Spanish--English--Catalan--Galician--Euskera";
			botonSig = "Next";
			botonCan = "Cancel";
			version="Version";
			idiomaSel=1;
			ajuste=ajuste.substring(1, ajuste.length()-5);
		}
		else if(idioStr.equals("ca_ES"))
		{
			labelIdioma = new JLabel(utilProperties.getProperty("seleccione.idioma.catalan"));
			sMensaje = "Espanyol--Angl\u00e8s--Catal\u00e0--Gallego--Euskera";
			botonSig = "Seg\u00fcent";
			botonCan = "Cancel";
			version="Versi\u00f3";
			idiomaSel=2;
			ajuste=ajuste.substring(1, ajuste.length()-5);
		}
		else if(idioStr.equals("gl_ES"))
		{
			labelIdioma = new JLabel(utilProperties.getProperty("seleccione.idioma.gallego"));
			sMensaje = "Espa\u00f1ol--Ingl\u00e9s--Catal\u00e1n--Gallego--Euskera";	
			botonSig = "Seguinte";
			botonCan = "Cancelar";
			version= "Versi\u00f3n";
			idiomaSel=3;
			ajuste=ajuste.substring(1, ajuste.length()-17);
		}
		else if(idioStr.equals("eu_ES"))
		{
			labelIdioma = new JLabel(utilProperties.getProperty("seleccione.idioma.vasco"));
			sMensaje = "Gaztelera--Ingelesa--Catalan--Gallego--Euskera";	
			botonSig = "Hurrengo";
			botonCan = "Bertan behera";
			version="Bertsio";
			idiomaSel=4;
			ajuste=ajuste.substring(1, ajuste.length()-22);
		}
		else
		{
			// Any locale not matched above gets the Spanish texts with index 0, but the spacer is
			// shortened by 5 trailing characters, as for English.
			labelIdioma = new JLabel(utilProperties.getProperty("seleccione.idioma.espanol"));
			sMensaje = "Espa\u00f1ol--Ingl\u00e9s--Catal\u00e1n--Gallego--Euskera";	
			botonSig = "Siguiente";
			botonCan = "Cancelar";
			version="Versi\u00f3n";
			idiomaSel=0;				
			ajuste=ajuste.substring(1, ajuste.length()-5);		
		}
		
		pLogoAca = new JPanel();						
		lLabelTransparente = new JLabel("                                                           ");				
		pLogoAca.add(lLabelTransparente, BorderLayout.NORTH);
		pLogoAca.add(lLabelLogo, BorderLayout.CENTER);
		lLabelTransparente = new JLabel("                                                                  ");				
		pLogoAca.add(lLabelTransparente, BorderLayout.SOUTH);
		
		pSeleccionIdiomaTextos = new JPanel();						
		lLabelTransparente = new JLabel("                                                                                          ");				
		pSeleccionIdiomaTextos.add(lLabelTransparente, BorderLayout.NORTH);
		pSeleccionIdiomaTextos.add(labelIdioma, BorderLayout.CENTER);	
		lLabelTransparente = new JLabel("                                                                                          ");				
		pSeleccionIdiomaTextos.add(lLabelTransparente, BorderLayout.SOUTH);
		
		pBanderas = new JPanel();						
		cmbIdiomas= new JComboBox();				
		cmbIdiomas.setForeground(new Color(0, 0, 0));
		cmbIdiomas.setPreferredSize(new Dimension(200,30));
		
		// Splitting on -- yields five labels; each becomes a ComboObject whose value is its
		// position 0 to 4, the same numbers the combo listener and the Next button switch on.
		if (!sMensaje.equals("")) {
			String[] aIdiomas = sMensaje.split("--");
			for (int i = 0; i < aIdiomas.length; ++i) {
				cmbIdiomas.addItem(new ComboObject(i, aIdiomas[i]));
				cmbIdiomas.repaint();
			}
			// The preselection happens before the listener is registered below, so it does not
			// trigger a rebuild of the screen.
			if (aIdiomas.length > idiomaSel)
				cmbIdiomas.setSelectedIndex(idiomaSel);
		}
			
		// Choosing a language sets the default locale to one whose toString matches a branch
		// above, such as value 2 giving ca_ES; the screen is then hidden and rebuilt by controller
		// with the combo preselected at the same index.
		ActionListener cbActionListener = new ActionListener() {
		      public void actionPerformed(ActionEvent e) {

		    	  ComboObject s = (ComboObject) cmbIdiomas.getSelectedItem();
		    	  
		          switch (s.getValue()){
		             case 0 : Locale.setDefault(new Locale("es","ES")); break;
		             case 1 : Locale.setDefault(new Locale("en","EN")); break;
		             case 2 : Locale.setDefault(new Locale("ca","ES")); break;
		             case 3 : Locale.setDefault(new Locale("gl","ES")); break;
		             case 4 : Locale.setDefault(new Locale("eu","ES")); break;
		             default : break;
		          }
		          
		          try {
		        	  removePanelSeleccionIdioma();
		        	  controller();
		          }
		          catch (IOException e1) {
		              e1.printStackTrace();
		          }
		          
		      }
		};
		
		cmbIdiomas.addActionListener(cbActionListener);
		
		GridBagConstraints config2 = new GridBagConstraints();
	    config2.gridx = 1;
	    config2.gridy = 0;
	    config2.weightx = 1.0;
	    config2.fill = GridBagConstraints.HORIZONTAL;
	    pBanderas.add(cmbIdiomas,config2);
	    
		pSeleccionIdiomasGeneral = new JPanel();		
		pSeleccionIdiomasGeneral.setSize(new Dimension(500,400));		
		pSeleccionIdiomasGeneral.add(pLogoAca,BorderLayout.NORTH);
		pSeleccionIdiomasGeneral.add(pSeleccionIdiomaTextos,BorderLayout.CENTER);
		pSeleccionIdiomasGeneral.add(pBanderas,BorderLayout.SOUTH);
		pSeleccionIdiomasGeneral.updateUI();
		
		pEspacioIdioma = new JPanel();		
		lLabelTransparente = new JLabel(espacios);				
		pEspacioIdioma.add(lLabelTransparente, BorderLayout.NORTH);
		
		pInformacion = new JPanel();
		JLabel lLabelInformacion;
		
		// The version line gets the environment suffix, and ajuste is shortened again by a fixed
		// count that depends on environment and OS; a production run on Windows removes 1 leading
		// and 70 trailing characters, on other systems 110.
		if (utilEntorno.esEntorno(Entorno.DEMO)){
			lLabelInformacion= new JLabel(version+ ": " + VERSION_APP + " (" + ENTORNO_DEMO + ")");
			if (utilEntorno.esSistemaOperativo(SO.WINDOWS)){
				ajuste=ajuste.substring(1, ajuste.length()-80);
			} 
			else 
			{
				ajuste=ajuste.substring(1, ajuste.length()-120);
			}
		} else if (utilEntorno.esEntorno(Entorno.INTEGRACION)){
			lLabelInformacion= new JLabel(version+ ": " + VERSION_APP + " (" + ENTORNO_INTEGRACION + ")");
			if (utilEntorno.esSistemaOperativo(SO.WINDOWS)){
				ajuste=ajuste.substring(1, ajuste.length()-90);
			} 
			else 
			{
				ajuste=ajuste.substring(1, ajuste.length()-130);
			}
		} else {
			lLabelInformacion= new JLabel(version+ ": " + VERSION_APP );
			if (utilEntorno.esSistemaOperativo(SO.WINDOWS)){
				ajuste=ajuste.substring(1, ajuste.length()-70);
			} else {
				ajuste=ajuste.substring(1, ajuste.length()-110);
			}
		}
		
		JPanel pIn = new JPanel(new FlowLayout(FlowLayout.LEFT));
		pIn.add(lLabelInformacion);
		pInformacion.add(pIn);
		
		JPanel espacioPan = new JPanel();
		lLabelTransparente = new JLabel(ajuste);				
		espacioPan.add(lLabelTransparente);
		pInformacion.add(espacioPan);
		
		JPanel pIn2 = new JPanel();
		
		// Next and Cancel are handled in actionPerformed through bSiguienteConfiguracion and
		// bCerrarConfiguracion; Next stores the language and moves to the configuration screen.
		bSiguienteConfiguracion = new JButton(botonSig);
		bSiguienteConfiguracion.addActionListener(this);
	    pIn2.add(bSiguienteConfiguracion);
	    
	    bCerrarConfiguracion = new JButton(botonCan);
		bCerrarConfiguracion.addActionListener(this);
	    pIn2.add(bCerrarConfiguracion);
	    pInformacion.add(pIn2);
		
		// The three panels fill NORTH, CENTER and SOUTH of winMain; later screens are added at the
		// same positions after removePanelSeleccionIdioma hides these.
		winMain.add(pEspacioIdioma,BorderLayout.NORTH);
		winMain.add(pSeleccionIdiomasGeneral,BorderLayout.CENTER);
		winMain.add(pInformacion,BorderLayout.SOUTH);
		
		winMain.setVisible(true);
		
	}
	
	
	/** Descarga la configuracion cuando vence el temporizador. */
	ActionListener taskPerformer = new ActionListener() {
		// Runs on the event dispatch thread when the two-second Timer from
		// activePanelConfiguracion or the retry button fires; an IOException from the download is
		// only logged and the screen stays as it is.
		public void actionPerformed(ActionEvent evt) {
			
			try {
				descargarConfiguracion();
			} catch (IOException e) {
				logger.error("actionPerformed - [IOException] Se ha producido un error " + e.getMessage());
				trazas.trazaError(AppWindow.class.getName(), "actionPerformed - [IOException] Se ha producido un error " + e.getMessage());
			}
		}
   };
    
    
    

	/**
	 * Single dispatcher for the buttons and the certificate combo, selected by comparing the event
	 * source with each field; the renewal branch runs entirely on the event thread.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		
		String sMensaje="";
		boolean datosCoincidenCenso=true;
		
		// Local copies of certificate data used only for the census check; the renewal itself
		// reads the matching instance fields.
		String idSlot = "";
		String numDocumento="";
		String codigoColegio="";
		String cn = "";
		String ou = "";
		String dn = "";
		
		// Renovar, Cerrar and refresh are disabled for the whole synchronous renewal and enabled
		// again by the ponEstado call at the end of this branch.
		if (e.getSource() == renovarB) {

			ponEstado(Estados.EN_ESPERA_RENOVACION);

			/** QUITAMOS ERROR ANTERIOR. */
			deleteMsg(firstP3);

			// Checks run in order: an empty PIN is reported first, then an unticked conditions
			// checkbox, and either one stops the branch with a red message.
			if (pinTarjeta.getText().equals("")){
				sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.error.debe.introducir.pin.tarjeta", sIdiomaSeleccionado,configuracion.getTextos(), trazas);
				showErr(firstP3, " " + sMensaje + " ");
			}
			else
			{
				if(!check.isSelected()){
					sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.error.seleccinar.condicion.uso", sIdiomaSeleccionado,configuracion.getTextos(), trazas);
					showErr(firstP3, " " + sMensaje + " ");
				}
				else
				{
					List<Integer> listNumTarjetasPorSlot = new ArrayList<Integer>();

					listNumTarjetasPorSlot.add(new Integer(0));
					listNumTarjetasPorSlot.add(new Integer(0));
					listNumTarjetasPorSlot.add(new Integer(0));
					listNumTarjetasPorSlot.add(new Integer(0));
					listNumTarjetasPorSlot.add(new Integer(0));

					if (listaCertificados != null){

						// Combo values are list index plus one, so value 3 reads
						// listaCertificados.get(2); the renewal fields are filled only when the
						// item's text equals that certificate's CN.
						ComboObject item = (ComboObject) cmbCertificados.getSelectedItem();
						int value = item.getValue() - 1;
						DatosCertificado datosCertificado = listaCertificados.get(value);
	
						if(datosCertificado != null && cmbCertificados.getSelectedItem().toString().equals(datosCertificado.getCn())){
	
							sBase64 =datosCertificado.getBase64();
							tipoRenovacion = datosCertificado.getTipoRenovacion();
							numSerie = datosCertificado.getNumSerie();
							idSlot = datosCertificado.getIdSlot();
							san = datosCertificado.getSan();
							subject = datosCertificado.getSubject();
							oidPolitica = datosCertificado.getPolitica();	
							numDocumento= datosCertificado.getNumDocumento();
							codigoColegio = datosCertificado.getColegio();
							cn = datosCertificado.getCn();
							ou = datosCertificado.getOu();
							dn =datosCertificado.getCert().getSubjectDN().toString();
						}
					}							

					// Picks the card whose slot id equals the certificate's; that card is then
					// used for signing, PIN retry counts and renewal.
					for (TarjetaTO auxTarjeta : listTarjeta){
						listNumTarjetasPorSlot.add(new Integer(0));
						if(auxTarjeta.getIdSlot().equals(idSlot)){ tarjeta   =  auxTarjeta; }
					}

					
					
					/** MENSAJE CONFIRMACION */
					String msgCofmRenovacion = "";

					// The configured confirmation text marks line breaks with <br>; each part gets
					// a newline, so "A<br>B" becomes "A\nB\n" before the placeholders are filled.
					String textoMsg = UtilConfiguracion.getTexto("aca.erenovacion.mensaje.renovacion.certificado", sIdiomaSeleccionado, configuracion.getTextos(), trazas);
					String[] parts = textoMsg.split("<br>");
					
					for(int i=0; i<parts.length; i++){ msgCofmRenovacion += parts[i]+"\n"; }
					
				
					Boolean difiereO = false;
					Map<String, String> sn = new LinkedHashMap<String, String>();
		
					// Util.obtenerSubjectName splits the subject DN into sn, and the LinkedHashMap
					// keeps field order; each field becomes an indented "name = value" line that
					// replaces <DN>, and the serial number replaces <numserie>.
					difiereO = Util.obtenerSubjectName(dn, configuracion.getRas().getRas(),sn);
					String dn_str="\n     ";
					
					for(String nombreCampo : sn.keySet()){
						dn_str = dn_str + nombreCampo + " = " + sn.get(nombreCampo) + "\n    ";
					}
					

					msgCofmRenovacion = msgCofmRenovacion.replace("<DN>", dn_str);
					msgCofmRenovacion = msgCofmRenovacion.replace("<numserie>", numSerie);
		
					
					String aceptar = UtilConfiguracion.getTexto("aca.erenovacion.boton.aceptar", sIdiomaSeleccionado, configuracion.getTextos(), trazas);
					String cancelar = UtilConfiguracion.getTexto("aca.erenovacion.boton.cancelar", sIdiomaSeleccionado, configuracion.getTextos(), trazas);

					// Option 0 is aceptar; cancelar or closing the dialog, which returns -1, falls
					// to the cancellation message below.
					int seleccion = JOptionPane.showOptionDialog(null, msgCofmRenovacion, "Renovaci\u00f3n Certificado", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,null,  new Object[] { aceptar, cancelar }, aceptar);
		    		
					if (0 == seleccion) {

						// Renewal goes ahead only when the ACTIVO_WS_RENOVACION parameter is
						// exactly SI; any other value shows the maintenance text and exits through
						// onExit.
						String activoWS = UtilConfiguracion.getParametro(configuracion.getParametros(), "ACTIVO_WS_RENOVACION");
		                
		                if (!activoWS.equals("SI")) {
							sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.error.ws.mantenimiento", sIdiomaSeleccionado, configuracion.getTextos(), trazas);
		                	JOptionPane.showMessageDialog(null, sMensaje, "Renovaci\u00f3n Certificado", JOptionPane.ERROR_MESSAGE);
		                	onExit();
		                } else {
		                
							sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.iniciando.renovacion", sIdiomaSeleccionado, configuracion.getTextos(), trazas);
							showMsg(firstP3, " " + sMensaje + " ");
			
							// paintAll with getGraphics draws the panels at once, because this
							// handler holds the event thread and ordinary repaint requests would
							// wait until the renewal finishes.
							firstP1.paintAll(firstP1.getGraphics());
							firstP3.paintAll(firstP3.getGraphics());
							firstP4.paintAll(firstP4.getGraphics());
				
							int posicionTarjeta = listTarjeta.indexOf(tarjeta); // la posición de la tarjeta: los slots de PKCS#11 pueden tener números grandes
							if(listNumTarjetasPorSlot.get(posicionTarjeta) >= 3 && tipoRenovacion.equals(RENOVACION_COMPLEJA)){
								sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.numero.maximo.certificados", sIdiomaSeleccionado, configuracion.getTextos(), trazas);
								showErr(firstP3, " " + sMensaje + " ");
								return;
							}
		
		
							try {
				
									// Signing comes first because it opens an authorized session
									// with the PIN: a wrong or blocked PIN stops here, before any
									// web service call, and the signature is later sent with the
									// census query and the renewal.
									firmaDatos=	obtenerFirmaDatos(numSerie, pinTarjeta.getText());
									
									String consultaCenso = UtilConfiguracion.getParametro(configuracion.getParametros(), "CONSULTA_CENSO");
									// The census check runs only for the policy OID above with
									// CONSULTA_CENSO equal to SI ignoring case; a web service
									// error shows its localized text and any other failure shows
									// generic message 18, and both count as a mismatch.
									if(oidPolitica.equals(OID_SCD_COLEGIADO) && consultaCenso.toUpperCase().equals("SI")) {
										logger.debug("COLEGIADO");
										try {
											datosCoincidenCenso=llamarCenso(numDocumento,codigoColegio,cn,ou,sBase64,firmaDatos);
								
										}catch (ErroresWsException e1) { 
											logger.debug("ErroresWsException "+e1.getMessage());
											trazas.trazaError(AppWindow.class.getName(),"ErroresWsException "+e1.getMessage());
											sMensaje = UtilConfiguracion.getTexto(e1.getMessage(), sIdiomaSeleccionado, configuracion.getTextos(), trazas);
											showErr(firstP3, " " + sMensaje + " ");
											datosCoincidenCenso=false;
										}
										catch (Exception e1) { 
											logger.debug("Exception "+e1.getMessage());
											trazas.trazaError(AppWindow.class.getName(),"Exception "+e1.getMessage());
											sMensaje = UtilConfiguracion.getTexto("error.ws.mensaje.generico18", sIdiomaSeleccionado, configuracion.getTextos(), trazas);
											showErr(firstP3, " " + sMensaje + " ");
											datosCoincidenCenso=false;
										}
							
									}
									else  {
										logger.debug("noo COLEGIADO");
									}
									// A mismatch, whether from the census data or from a census
									// error, blocks renewal with the "data do not match" text.
									if(datosCoincidenCenso) {
					
										sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.proceso.largo", sIdiomaSeleccionado, configuracion.getTextos(), trazas);
										showMsg(firstP3, " " + sMensaje + " ");
					
										renovar();
					
									} else {
										sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.datos.no.coinciden", sIdiomaSeleccionado, configuracion.getTextos(), trazas);
										showErr(firstP3, " " + sMensaje + " ");
									}
				
								} catch (PinIncorrectException e2) {
										// A wrong PIN reads the remaining tries from the card and
										// shows them; a blocked PIN and a signing failure each
										// show their own localized text.
										iNumeroIntentosPin = utilsTarjeta.dameNumeroIntentosPin(tarjeta);
										setNumeroIntentos(iNumeroIntentosPin);
								} catch (PinBloqueadoException e2) {
										logger.error("Error PinBloqueadoException " + e2.getMessage());
										trazas.trazaError(AppWindow.class.getName(), "Error PinBloqueadoException "+ e2.getMessage());					
										String sMensajeErrorRenovacion = UtilConfiguracion.getTexto("aca.erenovacion.error.tarjeta.bloqueada", sIdiomaSeleccionado,configuracion.getTextos(), trazas);
										showErr(firstP3, " " + sMensajeErrorRenovacion + " ");
								} catch (ErrorAlFirmarException e2) {
										logger.error("Error ErrorAlFirmarException " + e2.getMessage());
										trazas.trazaError(AppWindow.class.getName(),"Error ErrorAlFirmarException " + e2.getMessage());		
										String sMensajeErrorRenovacion = UtilConfiguracion.getTexto("error.ws.mensaje.generico5", sIdiomaSeleccionado,configuracion.getTextos(), trazas);
										showErr(firstP3, " " + sMensajeErrorRenovacion + " ");
								}
		    			
		                }


					} else {

						String sMensajeErrorRenovacion = UtilConfiguracion.getTexto("aca.erenovacion.mensaje.cancela.renovacion", sIdiomaSeleccionado, configuracion.getTextos(), trazas);
						showErr(firstP3, " " + sMensajeErrorRenovacion + " ");	  					
					}
				}
			}

			// Reached after every outcome of this branch except the early return above, turning
			// the three buttons back on.
			ponEstado(Estados.POSIBLE_RENOVAR);

		} else if (e.getSource() == cerrarB) {
			// Both close buttons run Control.cerrarApp before System.exit(0).
			new Control().cerrarApp();
           System.exit(0); 
		} else if (e.getSource() == bCerrarConfiguracion) {
			new Control().cerrarApp();
           System.exit(0); 
		} else if (e.getSource() == bReintentarConfiguracion) {
			// Retry puts the waiting image and download text back, then schedules another download
			// two seconds later through the same taskPerformer as the first attempt.
			try {
				
				updateDescargaConfiguracion();
				
        	} catch (IOException e1) {
        		logger.error("actionPerformed - [IOException] Se ha producido un error " + e1.getMessage());				
    			trazas.trazaError(AppWindow.class.getName(), "actionPerformed - [IOException] Se ha producido un error " + e1.getMessage());
    		}	
			Timer timer = new Timer(2000, taskPerformer);
			timer.setRepeats(false);
			timer.start();
			
		} else if (e.getSource() == cmbCertificados) {

			// Index 0 is the prompt or the no-certificates text, which disables the PIN field and
			// Renovar; for a real certificate renovacionPermitida decides, and an exception from
			// it is only logged, leaving the controls as they were.
			if (cmbCertificados.getSelectedIndex() != 0) {
				
				try {
				
					boolean permiteRenovar = renovacionPermitida(cmbCertificados.getSelectedItem().toString());
					if(permiteRenovar) {
						pinTarjeta.setEnabled(true);
						renovarB.setEnabled(true);
					}
					else {
						pinTarjeta.setEnabled(false);
						renovarB.setEnabled(false);
						String textoError = UtilConfiguracion.getTexto("aca.erenovacion.error.tarjeta.no.soportada", sIdiomaSeleccionado, configuracion.getTextos(), trazas);
						JOptionPane.showMessageDialog(null, textoError, "ACA Renovaci\u00f3n", JOptionPane.ERROR_MESSAGE);
					}
				} catch (Exception e1) {
	        		logger.error("actionPerformed - [IOException] Se ha producido un error " + e1.getMessage());				
	    			trazas.trazaError(AppWindow.class.getName(), "actionPerformed - [IOException] Se ha producido un error " + e1.getMessage());
	    		}	
				
			} else {
				pinTarjeta.setEnabled(false);
				renovarB.setEnabled(false);
			}

			labelError.updateUI();
			cmbCertificados.updateUI();
			
		} else if (e.getSource() == bAtualizar) {

			// Refresh hides the certificate screen and shows the configuration screen again, which
			// downloads the configuration and re-reads the cards two seconds later.
			removePanelCertificados();
			
			try {
				activePanelConfiguracion();
			} catch (IOException e1) {
        		logger.error("actionPerformed - [IOException] Se ha producido un error " + e1.getMessage());				
    			trazas.trazaError(AppWindow.class.getName(), "actionPerformed - [IOException] Se ha producido un error " + e1.getMessage());
    		}					
			
		} else if (e.getSource() == bSiguienteConfiguracion) {
			
			// Maps combo values 0 to 4 to the language codes in the properties; any other value
			// falls back to Spanish.
			int value = ((ComboObject) cmbIdiomas.getSelectedItem()).getValue();

			if(value == 0) {
				sIdiomaSeleccionado=utilProperties.getProperty("idioma.espanol");
			}
			else if(value == 1) {
				sIdiomaSeleccionado=utilProperties.getProperty("idioma.ingles");
			} 
			else if(value == 2) {
				sIdiomaSeleccionado=utilProperties.getProperty("idioma.catalan");
			} 			
			else if(value == 3) {
				sIdiomaSeleccionado=utilProperties.getProperty("idioma.gallego");
			} 
			else if(value == 4) {
				sIdiomaSeleccionado=utilProperties.getProperty("idioma.euskera");
			} 
			else {
				sIdiomaSeleccionado=utilProperties.getProperty("idioma.espanol");
			}

			removePanelSeleccionIdioma();
			
			try {
				activePanelConfiguracion();
			} catch (IOException e1) {
        		logger.error("actionPerformed - [IOException] Se ha producido un error " + e1.getMessage());				
    			trazas.trazaError(AppWindow.class.getName(), "actionPerformed - [IOException] Se ha producido un error " + e1.getMessage());
    		}	
		}
	}

	
	
	/**
	** :: renovacionPermitida ::
	** Comprueba si el modelo de tarjeta del certificado esta admitido para su colegio.
	**/
	private boolean renovacionPermitida(String CN) throws Exception{
		
		// Starts as permitted; only a college listed for model control whose card's maker and
		// model are absent from the admitted list turns it to false. A null certificate list
		// returns true at once.
		boolean renovacionPermitida = true;

		if (listaCertificados != null){

			int i           = 0;
			boolean bEncontrado   = false;
			DatosCertificado cer  = null;

			// Linear search for the first certificate whose CN equals the combo text.
			while (i < listaCertificados.size() && !bEncontrado){

				cer = listaCertificados.get(i);
				if (!CN.equals(cer.getCn())) {
					++i;
				} else {
					bEncontrado = true;
				}
			}

			// An empty certificate list leaves cer null, which raises the exception below.
			if (cer != null){

				String colCert = "";		// codigo colegio
				colCert = (cer.getColegio()).trim(); 

				List<Parametro> parametros = configuracion.getParametros().getParametros();

				// Only the first COL_CONTROL_MOD_TARJ parameter counts, because the method returns
				// inside its block: a college missing from its value, a null admitted list or no
				// card in the certificate's slot all return true.
				for (Parametro parametro : parametros) {
					if ("COL_CONTROL_MOD_TARJ".equals(parametro.getId())) {
						String colegios = parametro.getValue();
						// The parameter value is searched as text with contains, so a value
						// "01;15" matches college code 15 after trimming.
						if (colegios.contains(colCert)) {									// El colegio esta en la lista
							List<TarjetaAdmitida> tarjetasAdmitidas = configuracion.getTarjetasAdmitidas();	// de modelos y fabricantes admitidos
							if (tarjetasAdmitidas!=null) {
								String idSlot = cer.getIdSlot();
								for (TarjetaTO tarjeta : listTarjeta) {
									if (idSlot.equals(tarjeta.getIdSlot())) {
										String fabricante = tarjeta.getFabricante().trim();
										String modelo     = tarjeta.getModel().trim();
										renovacionPermitida = false;
										i=0;
										// Maker and model must both match after trimming, ignoring
										// case; for example an admitted "Maker " and "M1" match a
										// card reporting "maker" and "m1", and the loop stops at
										// the first match.
										while (!renovacionPermitida && i<tarjetasAdmitidas.size()) {
											TarjetaAdmitida tarjetaAdmitida = tarjetasAdmitidas.get(i);
											if (tarjetaAdmitida.getFabricante().trim().compareToIgnoreCase(fabricante)==0 && 
												tarjetaAdmitida.getModelo().trim().compareToIgnoreCase(modelo)==0) 
											{
												renovacionPermitida = true;
											} else {
												i++;
											}
										}
										return renovacionPermitida;
									}
								}
							}
						}
						return renovacionPermitida;
					}
				}
	    
			}
			else
			{
				throw new Exception("El certificado seleccionado en el combo no se ha encontrado en el listado de certificados: " + CN);
			}
	  
		}
	
		return renovacionPermitida;
	  
	}

	
	
	/**
	** :: obtenerFirmaDatos ::
	**
	**/		
	private String obtenerFirmaDatos(String numSerieEntrada, String pinTarjetaStr) throws PinIncorrectException,PinBloqueadoException,ErrorAlFirmarException{
		// Signs the certificate serial as XAdES text with the first token of tarjeta and returns
		// the signature; tarjeta must already be set by actionPerformed.
		logger.debug("Inicio Firma TEXTO: " + numSerieEntrada);
		trazas.trazaError(AppWindow.class.getName(), "Inicio Firma TEXTO: " + numSerieEntrada);

		// For example "A1F" becomes "0A1F", so the serial always has an even number of digits.
		String numSerieCert = numSerieEntrada;

		// Si la longitud es impar se completa con un cero a la izquierda.
		if (numSerieEntrada.length() % 2 != 0) {numSerieCert ="0" + numSerieEntrada;}

		Token token = null;
		Session session = null;
		
		// Only the first token in the card's list is used for the signing session.
		token = (Token) tarjeta.getListaToken().get(0);
		// An empty PIN opens the authorized session through the overload without a PIN.
		if (pinTarjetaStr.equals("")){
			session = MetodosGenericos.openAuthorizedSession(token, true, trazas);
		} else {
			// A blocked PIN is rethrown unchanged; any other failure becomes PinIncorrectException
			// unless its text contains CKR_USER_ALREADY_LOGGED_IN, where a session is opened again
			// without the PIN.
			try {
				session = MetodosGenericos.openAuthorizedSession(token, true, pinTarjetaStr.trim(), trazas);
			} catch (PinBloqueadoException ee) {
				throw ee;
			} catch (Exception ee) {
				trazas.trazaError(nombreClase, "firmaFicheroByteArray. El error es: " + ee.toString());
				if (ee.toString().indexOf("CKR_USER_ALREADY_LOGGED_IN")<0){
					throw new PinIncorrectException();
				} else {
					session = MetodosGenericos.openAuthorizedSession(token, true, trazas);
				}
			}
		}
		// The session is closed on both the success and the failure path; a close error is only
		// printed, so it never hides the signature or the signing error.
		try {
			String firma = Firma.firmaTextoXades(numSerieCert, session);
			try {
				session.closeSession();
			} catch (TokenException e) {
				e.printStackTrace();
			}
			return firma;
		} catch (ErrorAlFirmarException e) {
			try {
				session.closeSession();
			} catch (TokenException e1) {
				e1.printStackTrace();
			}
			throw e;
		}
	}
	
	
	
	/**
	** :: llamarCenso ::
	**/		
	private boolean llamarCenso (String numDocumento, String codigoColegio, String cn, String ou, String certificadoB64, String firmaDatos) throws ErroresWsException,Exception {
		// Returns whether the census data match the certificate: true when the service returns
		// null, otherwise both the name and the member number must match. Service and other
		// exceptions are passed on to the caller.
		int iBuscar;
	    try {
	    	cliente = new ClienteRenovacionOnline(trazas);
	    	DatosCenso datosCenso = cliente.checkDatosCento(numDocumento,codigoColegio,certificadoB64,firmaDatos,trazas);
			if(datosCenso==null) return true;

			// The name is the text between "NOMBRE " and "- NIF" in the CN; "NOMBRE AP1 AP2 NOM -
			// NIF X" gives "AP1 AP2 NOM ", trimmed before comparing with apellido1, apellido2 and
			// nombre joined by spaces.
			iBuscar = cn.indexOf("NOMBRE ");
			int iBuscar2 = cn.indexOf("- NIF");
			String nbApdoCN  =  cn.substring(iBuscar+7,iBuscar2);		  	  	
			String nbApdoCenso = datosCenso.getApellido1()+" "+datosCenso.getApellido2()+" "+datosCenso.getNombre();
			// PRIMARY strength makes the collator ignore case and accents, so "Perez" and "PÉREZ"
			// compare as equal.
			Collator colador = Collator.getInstance();
			colador.setStrength(Collator.PRIMARY);
			if(!colador.equals(nbApdoCN.trim(), nbApdoCenso.trim())){
				return false;
			}
			
			// The member number is everything after "/ " in the OU, so "X / 1234" gives "1234",
			// which must equal the census value exactly.
			iBuscar = ou.indexOf("/ ");
			String numColegiadoOU  =  ou.substring(iBuscar+2,ou.length());
			if(numColegiadoOU.equals(datosCenso.getNumColegiado()))		  		
				return true;
			
			return false;
  	  
		}catch (ErroresWsException e) { throw e; } 
		
		catch (Exception e) { throw e; }
	   
	}
	



	/**
	** :: renovar ::
	**
	**/		
	public void renovar(){
		// Blocks the event thread for 3 seconds; the long-process message was painted just before
		// this call.
		delay(3000);

		
		try{

			StringBuilder subjectModificado = new StringBuilder();
			// modificaSubject writes the adapted subject into subjectModificado and reports
			// whether it differs from the current one, which decides between keeping and replacing
			// the keys.
			boolean bSeHaModificadoSubject = Util.modificaSubject(subject,configuracion.getRas().getRas(),subjectModificado);


			// Simple renewal with an unchanged subject reissues with the existing keys; a simple
			// renewal with a changed subject, and every complex renewal, generate new keys under
			// the subject from Util.getNewSubject.
			if (tipoRenovacion.equals(RENOVACION_SIMPLE)) {

				if ( !bSeHaModificadoSubject ) {
					
					if( renovarSinClaves(sBase64, numSerie, pinTarjeta.getText(), tarjeta,firmaDatos) ){
						cerrar();
					}
	
				} else {

					// A missing SAN is sent as "NO" on the changed-subject path.
					if (san == null){ san = "NO";	}
					String newSubject = Util.getNewSubject(subjectModificado.toString(), oidPolitica, configuracion.getPoliticas(), configuracion.getRas());
					// After a new-key renewal, recargar reloads the cards before cerrar shows
					// success and exits.
					if(renovarConClaves(sBase64, numSerie, pinTarjeta.getText(), tarjeta,san, newSubject,firmaDatos) ){
						recargar();
						cerrar();
					}
				}

			} else if (tipoRenovacion.equals(RENOVACION_COMPLEJA)) {

				String newSubject = Util.getNewSubject(subjectModificado.toString(), oidPolitica, configuracion.getPoliticas(), configuracion.getRas());
				if (renovarConClaves(sBase64, numSerie, pinTarjeta.getText(), tarjeta, san, newSubject, firmaDatos) ){
					recargar();
					cerrar();
				}
			} 
		} catch(ErrorRasKOException e) {
			// Raised by the subject helpers; shown with the text for a problem in the O field.
			String sMensajeErrorRenovacion = UtilConfiguracion.getTexto("error.ws.certificado.campoO", sIdiomaSeleccionado,configuracion.getTextos(), trazas);
			showErr(firstP3, " " + sMensajeErrorRenovacion + " ");	
		}
	} // Fin de renovar






	private boolean renovarSinClaves2(String sCertificadoRenovar, String numSerie, String pin, TarjetaTO tarjeta, String subjectModificado, String firmaDatos) {

		final String NOMBRE_METDODO = "renovarSinClaves2";
		
		logger.debug("INI renovarSinClaves2");
		trazas.trazaError(AppWindow.class.getName(), "INI renovarSinClaves2");
		
		String sCertificadoRenovado = "";
		String sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.error.proceso.renovacion", sIdiomaSeleccionado,configuracion.getTextos(), trazas);

		try {

			RenovacionTarjeta renovar = new RenovacionTarjeta(numSerie, pin, tarjeta);

			// Generar los nuevos certificados en el token y obtener el PKCS10.
			String pkcs10 = renovar.generarPKCS10(subjectModificado,san);

			if (pkcs10.equals("TARJETA_LLENA")){
				sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.error.tarjeta.llena", sIdiomaSeleccionado,configuracion.getTextos(), trazas);
				showErr(firstP3, " " + sMensaje + " ");	    				return false;
			} else if (pkcs10.equals("TOKEN_KO")){
				sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.error.tarjeta", sIdiomaSeleccionado,configuracion.getTextos(), trazas);
				showErr(firstP3, " " + sMensaje + " ");	 			return false;
			} else if (pkcs10.equals("PIN_TARJETA_INCORRECTA")) {
				iNumeroIntentosPin = utilsTarjeta.dameNumeroIntentosPin(tarjeta);
				setNumeroIntentos(iNumeroIntentosPin);
				return false;
			} else if (pkcs10.equals("PIN_TARJETA_BLOQUEADA")) {
				sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.error.tarjeta.bloqueada", sIdiomaSeleccionado,configuracion.getTextos(), trazas);
				showErr(firstP3, " " + sMensaje + " ");	    			return false;
			} else if (pkcs10.equals("GEN_PKCS10_KO")){
				sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.error.tarjeta", sIdiomaSeleccionado,configuracion.getTextos(), trazas);
				showErr(firstP3, " " + sMensaje + " ");	    return false;
			}

			sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.estableciendo.conexion", sIdiomaSeleccionado,configuracion.getTextos(), trazas);
			showMsg(firstP3, " " + sMensaje + " ");

			cliente = new ClienteRenovacionOnline(trazas);
				
			// Obtener el certificado renovado por el servicio web.
			try {
				
				sCertificadoRenovado = cliente.renovarCertificadoConClaves(sCertificadoRenovar,pkcs10,firmaDatos,trazas);
				sCertificadoRenovado = cliente.renovarCertificadoSinClaves2(sCertificadoRenovar,pkcs10,firmaDatos,trazas);
				
			}catch(TimeOutWsException t) {
				logger.info("Error de conexi\u00f3n con el WS, reintentamos una vez");					
				trazas.trazaError(AppWindow.class.getName(),"Error de conexi\u00f3n con el WS, reintentamos una vez");						
				String tiempoReintento = UtilConfiguracion.getParametro(configuracion.getParametros(),"TIEMPO_REINTENTO_RENOVACION");
				int segundos = Integer.parseInt(tiempoReintento) * 1000;
				delay(segundos);
				sCertificadoRenovado = cliente.renovarCertificadoConClaves(sCertificadoRenovar,pkcs10,firmaDatos,trazas);
			}

			if( sCertificadoRenovado == null || sCertificadoRenovado.equals("")) {
				throw new NoHayCertficadoAImportar();
			}

			try{
				renovar.comprobarSiEsValido(sCertificadoRenovado);
			}catch(Exception e) {
				throw new NoHayCertficadoAImportar();
			}
			
			sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.importando.claves", sIdiomaSeleccionado,configuracion.getTextos(), trazas);
			showMsg(firstP3, " " + sMensaje + " ");

			renovar.eliminarCertificadoAntiguo();
			String descargaCertificate = UtilConfiguracion.getParametro(configuracion.getParametros(), "DESCARGA_CERTIFICATE");
			String raizCertificate = UtilConfiguracion.getParametro(configuracion.getParametros(), "CERTIFICATE_RAIZ");
			
			try{
				// Importar el certificado en la tarjeta.
				renovar.importarCertificado(sCertificadoRenovado, false);
			}
			catch(CertificadoYaExisteException e) {
				logger.debug(" Ya existe el certificado a importar, por lo que no se importa de nuevo ");
				trazas.trazaError(AppWindow.class.getName(), " Ya existe el certificado a importar, por lo que no se importa de nuevo ");				
			}catch(ClavesDisasociadasException e) {
				sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.error.claves.disociadas", sIdiomaSeleccionado,configuracion.getTextos(), trazas);
				showErr(firstP3, " " + sMensaje + " ");	
				return false;
			}
			try{
				// Importar el certificado raiz en la tarjeta.
				if(descargaCertificate.equals("S")){
					renovar.importarCertificado(raizCertificate, true);
				}		
			}
			catch(CertificadoYaExisteException e) {
				logger.debug(" Ya existe el certificado ra\u00edz, por lo que no se importa de nuevo ");
				trazas.trazaError(AppWindow.class.getName(), " Ya existe el certificado ra\u00edz, por lo que no se importa de nuevo ");
			}catch(ClavesDisasociadasException e) {
				logger.debug(" Ceritifcado raiz tiene claves disasociadas en renovar con claves");
				trazas.trazaError(AppWindow.class.getName(), " Ceritifcado raiz tiene claves disasociadas en renovar con claves");
			}
			
			try {
					cliente.FinalizarRenovacion(sCertificadoRenovado,1, firmaDatos,trazas);	
				}catch(TimeOutWsException t) {
					logger.info("Error de conexi\u00f3n con el WS, reintentamos una vez");					
					trazas.trazaError(AppWindow.class.getName(),"Error de conexi\u00f3n con el WS, reintentamos una vez");						
					try {
						String tiempoReintento = UtilConfiguracion.getParametro(configuracion.getParametros(),"TIEMPO_REINTENTO_RENOVACION");
						int segundos = Integer.parseInt(tiempoReintento) * 1000;
						delay(segundos);
						cliente.FinalizarRenovacion(sCertificadoRenovado,1, firmaDatos,trazas);
					}
					catch(Exception e) {logger.debug(" Fallo la finalizacion" + e.getMessage());		
					trazas.trazaError(AppWindow.class.getName(), " Fallo la finalizacion" + e.getMessage());
					}
					} catch(Exception e) {	logger.debug(" Fallo la finalizacion" + e.getMessage());		
					trazas.trazaError(AppWindow.class.getName(), " Fallo la finalizacion" + e.getMessage());
			}

			logger.debug(" Fin renovarConClaves ");

			return true;

		} catch (ErroresWsException ws) {

			logger.debug ("texto: " + configuracion.getTextos());
			logger.debug ("mensaje: " + ws.getMessage());

			trazas.trazaError(AppWindow.class.getName(), "texto: " + configuracion.getTextos());
			trazas.trazaError(AppWindow.class.getName(), "mensaje: " + ws.getMessage());

			sMensaje = UtilConfiguracion.getTexto(ws.getMessage(), sIdiomaSeleccionado, configuracion.getTextos(), trazas);
			showErr(firstP3, " " + sMensaje + " ");

			return false;

		}	catch (TokenException e)		{
			logger.error("Error TokenException " + e.getMessage());
			trazas.trazaError(AppWindow.class.getName(), "Error TokenException "+ e.getMessage());
			if (e.toString().indexOf("CKR_PIN_INCORRECT") >= 0) {
				iNumeroIntentosPin = utilsTarjeta.dameNumeroIntentosPin(tarjeta);
				setNumeroIntentos(iNumeroIntentosPin);
			} else {
				if (e.toString().indexOf("CKR_PIN_LOCKED") >= 0 ) {
					iNumeroIntentosPin = utilsTarjeta.dameNumeroIntentosPin(tarjeta);
					setNumeroIntentos(iNumeroIntentosPin);
				} else {
					if(e.toString().indexOf("CKR_DEVICE_MEMORY") >= 0) {
						sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.error.tarjeta.bloqueada", sIdiomaSeleccionado,configuracion.getTextos(), trazas);
						showErr(firstP3, " " + sMensaje + " ");	
					} else {
						sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.error.sin.tarjeta", sIdiomaSeleccionado,configuracion.getTextos(), trazas);
						showErr(firstP3, " " + sMensaje + " ");	
					}
				}
			}
			return false;
				
		}	catch (PinIncorrectException e) {
				logger.error("Error PinIncorrectException " + e.getMessage());
				trazas.trazaError(AppWindow.class.getName(), "Error PinIncorrectException "+ e.getMessage());					
				iNumeroIntentosPin = utilsTarjeta.dameNumeroIntentosPin(tarjeta);
				setNumeroIntentos(iNumeroIntentosPin);
				return false;
					
		}	catch (PinBloqueadoException e) {
				logger.error("Error PinBloqueadoException " + e.getMessage());
				trazas.trazaError(AppWindow.class.getName(), "Error PinBloqueadoException "+ e.getMessage());					
				sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.error.tarjeta.bloqueada", sIdiomaSeleccionado,configuracion.getTextos(), trazas);
				showErr(firstP3, " " + sMensaje + " ");	
				return false;
	
		}	catch (NoSuchAlgorithmException e) {
				logger.error("Error NoSuchAlgorithmException " + e.getMessage());
				trazas.trazaError(AppWindow.class.getName(), "Error NoSuchAlgorithmException "+ e.getMessage());					
				sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.error.proceso.renovacion", sIdiomaSeleccionado,configuracion.getTextos(), trazas);
				showErr(firstP3, " " + sMensaje + " ");	
				return false;
					
		}	catch (CertificadoAborrarNoExisteException e) {
				logger.error("Error CertificadoAborrarNoExisteException " + e.getMessage());
				trazas.trazaError(AppWindow.class.getName(), "Error CertificadoAborrarNoExisteException "+ e.getMessage());					
				sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.error.proceso.renovacion", sIdiomaSeleccionado,configuracion.getTextos(), trazas);
				showErr(firstP3, " " + sMensaje + " ");	
				return false;
					
		}	catch (CertificateException e) {
				logger.error("Error CertificateException " + e.getMessage());
				trazas.trazaError(AppWindow.class.getName(), "Error CertificateException "+ e.getMessage());					
				sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.error.proceso.renovacion", sIdiomaSeleccionado,configuracion.getTextos(), trazas);
				showErr(firstP3, " " + sMensaje + " ");	
				return false;
					
		}	catch (NoSuchProviderException e) {
				logger.error("Error NoSuchProviderException " + e.getMessage());
				trazas.trazaError(AppWindow.class.getName(), "Error NoSuchProviderException "+ e.getMessage());					
				sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.error.proceso.renovacion", sIdiomaSeleccionado,configuracion.getTextos(), trazas);
				showErr(firstP3, " " + sMensaje + " ");	
				return false;
					
		}	catch (NoHayCertficadoAImportar e) {
				logger.error("Error NoHayCertficadoAImportar " + e.getMessage());
				trazas.trazaError(AppWindow.class.getName(), "Error NoHayCertficadoAImportar "+ e.getMessage());					
				sMensaje = UtilConfiguracion.getTexto("error.ws.mensaje.generico1", sIdiomaSeleccionado,configuracion.getTextos(), trazas);
				showErr(firstP3, " " + sMensaje + " ");	
				return false;
					
		}	catch (Exception e) {
				logger.error("Error Exception " + e.getMessage());
				trazas.trazaError(AppWindow.class.getName(), "Error Exception "+ e.getMessage());					
				sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.error.proceso.renovacion", sIdiomaSeleccionado,configuracion.getTextos(), trazas);
				showErr(firstP3, " " + sMensaje + " ");	
				return false;
					
		}	catch (Throwable e) {
				logger.error("Error Throwable " + e.getMessage());
				trazas.trazaError(AppWindow.class.getName(), "Error Throwable "+ e.getMessage());					
				sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.error.proceso.renovacion", sIdiomaSeleccionado,configuracion.getTextos(), trazas);
				showErr(firstP3, " " + sMensaje + " ");	
				return false;
		}
						
	}
	
	/**
	** :: recargar ::
	**/		
	private void recargar() {

		// Re-reads everything descargarConfiguracion loaded: driver modules from cfgApp's DLL,
		// cards, tokens and validated certificates, so the new certificate is picked up.
		ArrayList listaLibrerias = utilsTarjeta.cargarModules(trazas, nombreClase, cfgApp.getDll());

		try {
			
			listTarjeta    = utilsTarjeta.obtenerTarjeta(listaLibrerias, trazas, nombreClase);
		    listDatosTarjeta  = utilsTarjeta.getTokenTarjeta(listTarjeta, trazas, nombreClase, cfgApp.getDll());
		    listaCertificados = UtilCertificados.validarCertificados(listDatosTarjeta, configuracion, trazas);

			// For complex renewal the old TarjetaTO is replaced by the freshly read card with the
			// same slot id before orphan keys are deleted with the typed PIN; errors there are
			// only printed.
			if(tipoRenovacion.equals(RENOVACION_COMPLEJA)){
				String idSlot = tarjeta.getIdSlot();
				for (TarjetaTO auxTarjeta : listTarjeta){
					if(auxTarjeta.getIdSlot().equals(idSlot)){
						tarjeta = auxTarjeta;
					} 
				}
				
				try{
					RenovacionTarjeta renovar = new RenovacionTarjeta(pinTarjeta.getText(), tarjeta);
					renovar.eliminarClavesHuerfanas(tarjeta.getPkcs11Module(), tarjeta.getIdSlot());
				}catch(Exception e) {
					e.printStackTrace();
				}
				
			}
			
		} catch (UnsatisfiedLinkError e1) {
			// Every failure here is only printed, so renovar still calls cerrar and reports
			// success.
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (TokenException e) {
			e.printStackTrace();
		} catch (NoHayTarjetaException e) {
			e.printStackTrace();
		} catch (TarjetaNoSoportadaException e) {
			e.printStackTrace();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
	}



	/**
	** :: cerrar ::
	**/		
	private void cerrar() {
		// Shows the localized success dialog, then runs Control.cerrarApp and ends the JVM.
		String sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.certificado.renovado", sIdiomaSeleccionado, configuracion.getTextos(), trazas);
		JOptionPane.showMessageDialog(null, sMensaje);
		new Control().cerrarApp();
        System.exit(0); 
	}




	private WindowListener closeListener = new WindowAdapter() { 
	    public void windowClosing(WindowEvent e) { 
	    	new Control().cerrarApp();
	        System.exit(0); 
	    } 
	};
	


	/**
	 * Reissues the selected certificate with its existing keys: requests it from the web service,
	 * validates it, swaps it onto the card, optionally adds the root certificate and confirms
	 * completion. Returns true on success; every failure shows a red message and returns false.
	 */
	public boolean renovarSinClaves(String sCertificadoRenovar, String numSerie, String pin, TarjetaTO tarjeta,String firmaDatos) {
		
		logger.debug(" Inicio renovarSinClaves ");
		trazas.trazaError(AppWindow.class.getName(), " Inicio renovarSinClaves ");
		
		String sCertificadoRenovado = "";
		// Default text shown by handlers that have no more specific message.
		String sMensajeErrorRenovacion = UtilConfiguracion.getTexto("aca.erenovacion.error.proceso.renovacion", sIdiomaSeleccionado, configuracion.getTextos(), trazas);
		
		try {
			
			// Bound to the serial, PIN and card; later used to validate, delete the old
			// certificate and import the new one.
			RenovacionTarjeta renovar = new RenovacionTarjeta(numSerie, pin, tarjeta);
			String sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.estableciendo.conexion", sIdiomaSeleccionado,configuracion.getTextos(), trazas);
			showMsg(firstP3, " " + sMensaje + " ");

			cliente = new ClienteRenovacionOnline(trazas);

			// A timeout is retried once after TIEMPO_REINTENTO_RENOVACION seconds, so "5" waits
			// 5000 ms; a second failure goes to the handlers at the end of the method.
			try{
				sCertificadoRenovado = cliente.renovarCertificadoSinClaves(sCertificadoRenovar,firmaDatos,trazas);
			}catch(TimeOutWsException t) {
					logger.info("Error de conexi\u00f3n con el WS, reintentamos una vez");					
					trazas.trazaError(AppWindow.class.getName(),"Error de conexi\u00f3n con el WS, reintentamos una vez");						
					String tiempoReintento = UtilConfiguracion.getParametro(configuracion.getParametros(),"TIEMPO_REINTENTO_RENOVACION");
					int segundos = Integer.parseInt(tiempoReintento) * 1000;
				delay(segundos);
				sCertificadoRenovado = cliente.renovarCertificadoSinClaves(sCertificadoRenovar,firmaDatos,trazas);
			}
			
			
			// A null or blank reply is turned into NoHayCertficadoAImportar, shown with generic
			// message 1.
			if( sCertificadoRenovado == null || sCertificadoRenovado.trim().equals("")){
				throw new NoHayCertficadoAImportar();
			}
			
			// Any validation failure is mapped to the same exception, so the card is not touched
			// when the returned certificate is not accepted.
			try{
				renovar.comprobarSiEsValido(sCertificadoRenovado);
			}catch(Exception e) {
				throw new NoHayCertficadoAImportar();
			}
			
			showErr(firstP3, " -- ");
			sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.importando.claves", sIdiomaSeleccionado,configuracion.getTextos(), trazas);
			showMsg(firstP3, " " + sMensaje + " ");

			// Unlike renovarConClaves, importing the renewed certificate is not wrapped here, so
			// its exceptions go to the handlers at the end of the method;
			// ClavesDisasociadasException there shows the dissociated-keys text.
			renovar.eliminarCertificadoAntiguo();
			String descargaCertificate = UtilConfiguracion.getParametro(configuracion.getParametros(), "DESCARGA_CERTIFICATE");
			String raizCertificate= UtilConfiguracion.getParametro(configuracion.getParametros(), "CERTIFICATE_RAIZ");

			logger.debug(" ********************************INICIO IMPORTACION CERTIFICADO ");			
			// Importar el certificado en la tarjeta.
			renovar.importarCertificado(sCertificadoRenovado, false);
			logger.debug(" ********************************FIN IMPORTACION CERTIFICADO ");						
			// The root certificate is imported only when DESCARGA_CERTIFICATE is "S"; "already
			// present" and dissociated-keys errors are only logged.
			try{
				if(descargaCertificate.equals("S")){
					renovar.importarCertificado(raizCertificate, true);
				}
			}
			catch(CertificadoYaExisteException e) {
				logger.debug(" Ya existe el certificado ra\u00edz, por lo que no se importa de nuevo ");
				trazas.trazaError(AppWindow.class.getName(), " Ya existe el certificado ra\u00edz, por lo que no se importa de nuevo ");
			}catch(ClavesDisasociadasException e) {
				logger.debug(" Ceritifcado raiz tiene claves disasociadas en renovar sin claves");
				trazas.trazaError(AppWindow.class.getName(), " Ceritifcado raiz tiene claves disasociadas en renovar sin claves");
			}
			// Finalization is retried once after a timeout, but any failure is only logged: the
			// certificate is already on the card, so the method still returns true.
			try {
					cliente.FinalizarRenovacion(sCertificadoRenovado,1,firmaDatos,trazas);	
				}catch(TimeOutWsException t) {
					logger.info("Error de conexi\u00f3n con el WS, reintentamos una vez");					
					trazas.trazaError(AppWindow.class.getName(),"Error de conexi\u00f3n con el WS, reintentamos una vez");						
					try {
						String tiempoReintento = UtilConfiguracion.getParametro(configuracion.getParametros(),"TIEMPO_REINTENTO_RENOVACION");
						int segundos = Integer.parseInt(tiempoReintento) * 1000;
						delay(segundos);
						cliente.FinalizarRenovacion(sCertificadoRenovado,1,firmaDatos,trazas);
					}
					catch(Exception e) {logger.debug(" Fallo la finalizacion" + e.getMessage());		
					trazas.trazaError(AppWindow.class.getName(), " Fallo la finalizacion" + e.getMessage());
					}
					} catch(Exception e) {	logger.debug(" Fallo la finalizacion" + e.getMessage());		
					trazas.trazaError(AppWindow.class.getName(), " Fallo la finalizacion" + e.getMessage());
			}
			
			logger.debug(" Fin renovarSinClaves ");
			
			return true;
			
		} catch (ErroresWsException ws) {

			// The web service exception message is used as the key of the localized text to show.
			sMensajeErrorRenovacion = UtilConfiguracion.getTexto(ws.getMessage(), sIdiomaSeleccionado, configuracion.getTextos(), trazas);
			
			showErr(firstP3, " " + sMensajeErrorRenovacion + " ");
			
			return false;

		} catch (TokenException e) {
			
			// PKCS#11 error names are found in the exception text: wrong or locked PIN shows the
			// remaining tries, CKR_DEVICE_MEMORY shows the card-full text, and anything else shows
			// the generic renewal error.
			if (e.toString().indexOf("CKR_PIN_INCORRECT") >= 0) {
				
				iNumeroIntentosPin = utilsTarjeta.dameNumeroIntentosPin(tarjeta);
				setNumeroIntentos(iNumeroIntentosPin);
				
			} else {
				
				if (e.toString().indexOf("CKR_PIN_LOCKED") >= 0 ) {
					iNumeroIntentosPin = utilsTarjeta.dameNumeroIntentosPin(tarjeta);
					setNumeroIntentos(iNumeroIntentosPin);
				} else {					
					if(e.toString().indexOf("CKR_DEVICE_MEMORY") >= 0) {
						sMensajeErrorRenovacion = UtilConfiguracion.getTexto("aca.erenovacion.error.tarjeta.llena", sIdiomaSeleccionado,configuracion.getTextos(), trazas);
						showErr(firstP3, " " + sMensajeErrorRenovacion + " ");	
					} else {
						showErr(firstP3, " " + sMensajeErrorRenovacion + " ");
					}
				}
			}
			return false;		

		} catch (PinIncorrectException e) {
			
			iNumeroIntentosPin = utilsTarjeta.dameNumeroIntentosPin(tarjeta);
			setNumeroIntentos(iNumeroIntentosPin);
			return false;

		} catch (PinBloqueadoException e) {

			sMensajeErrorRenovacion = UtilConfiguracion.getTexto("aca.erenovacion.error.tarjeta.bloqueada", sIdiomaSeleccionado,configuracion.getTextos(), trazas);
			showErr(firstP3, " " + sMensajeErrorRenovacion + " ");
			return false;

		} catch (CertificadoAborrarNoExisteException e) {
			
			// No certificate to delete on the card is reported with the generic renewal error.
			showErr(firstP3, " " + sMensajeErrorRenovacion + " ");
			return false;	
			
		}catch (NoHayCertficadoAImportar e)		{
			
			sMensajeErrorRenovacion = UtilConfiguracion.getTexto("error.ws.mensaje.generico1", sIdiomaSeleccionado,configuracion.getTextos(), trazas);
			showErr(firstP3, " " + sMensajeErrorRenovacion + " ");
			return false;

		}catch(ClavesDisasociadasException e2) {
			
			String sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.error.claves.disociadas", sIdiomaSeleccionado,configuracion.getTextos(), trazas);
			showErr(firstP3, " " + sMensaje + " ");		
			return false;
			
		} catch (Exception e) {

			// Any remaining exception or error ends with the generic text and false, so no failure
			// reaches renovar.
			showErr(firstP3, " " + sMensajeErrorRenovacion + " ");	
			return false;
		}catch (Throwable e) {
			
			showErr(firstP3, " " + sMensajeErrorRenovacion + " ");	
			return false;
			
		}
	}




	/**
	 * Sleeps the calling thread, here the event dispatch thread, for tiempo milliseconds; an
	 * interruption is only logged and cuts the wait short.
	 */
	private void delay(int tiempo) {
		
		logger.debug(" Delay de " + tiempo);
		try {
			Thread.sleep(tiempo);
		} catch (InterruptedException e) {
			logger.debug("Erro Delay " + e.getMessage());	
		}
	}




	/**
	 * Renews with new keys: clears orphan keys, generates a key pair and PKCS#10 for the given
	 * subject and SAN, has the web service sign it, then imports the result and confirms
	 * completion. Returns true on success and false after showing a message on any failure.
	 */
	public boolean renovarConClaves(String sCertificadoRenovar,String numSerie,String pin,TarjetaTO tarjeta,String san,String subject,String firmaDatos) {
		
		logger.debug(" Inicio renovarConClaves ");
		trazas.trazaError(AppWindow.class.getName(), " Inicio renovarConClaves ");

		String sCertificadoRenovado = "";
		String sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.error.proceso.renovacion", sIdiomaSeleccionado,configuracion.getTextos(), trazas);

		try {
			
			// Orphan keys without a certificate are deleted before generating new ones, which
			// frees card space for the new key pair.
			RenovacionTarjeta renovar = new RenovacionTarjeta(numSerie, pin, tarjeta);
			
			// Eliminar las claves sin certificado ASOCIADO.
			renovar.eliminarClavesHuerfanas(tarjeta.getPkcs11Module(), tarjeta.getIdSlot());

			// Generar los nuevos certificados en el token y obtener el PKCS10.	
			sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.generando.claves", sIdiomaSeleccionado,configuracion.getTextos(), trazas);
			showMsg(firstP3, " " + sMensaje + " ");
			
			// generarPKCS10 reports known failures as strings rather than exceptions:
			// TARJETA_LLENA, TOKEN_KO, PIN_TARJETA_INCORRECTA, PIN_TARJETA_BLOQUEADA and
			// GEN_PKCS10_KO each show their message and return false; any other value is the
			// request itself.
			String pkcs10 = renovar.generarPKCS10(subject, san);

			if (pkcs10.equals("TARJETA_LLENA")){
				sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.error.tarjeta.llena", sIdiomaSeleccionado,configuracion.getTextos(), trazas);
				showErr(firstP3, " " + sMensaje + " ");	    
				
				return false;	    
				
			} else if (pkcs10.equals("TOKEN_KO")){
				sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.error.tarjeta", sIdiomaSeleccionado,configuracion.getTextos(), trazas);
				showErr(firstP3, " " + sMensaje + " ");	 
				
				return false;	
				
			} else if (pkcs10.equals("PIN_TARJETA_INCORRECTA")) {
				
				iNumeroIntentosPin = utilsTarjeta.dameNumeroIntentosPin(tarjeta);
				setNumeroIntentos(iNumeroIntentosPin);
				
				return false;	
				
			} else if (pkcs10.equals("PIN_TARJETA_BLOQUEADA")) {
				
				sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.error.tarjeta.bloqueada", sIdiomaSeleccionado,configuracion.getTextos(), trazas);
				showErr(firstP3, " " + sMensaje + " ");	
				
				return false;
				
			} else if (pkcs10.equals("GEN_PKCS10_KO")){
				sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.error.tarjeta", sIdiomaSeleccionado,configuracion.getTextos(), trazas);
				showErr(firstP3, " " + sMensaje + " ");	    
				
				return false;
			}
			
			sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.estableciendo.conexion", sIdiomaSeleccionado,configuracion.getTextos(), trazas);
			showMsg(firstP3, " " + sMensaje + " ");

			cliente = new ClienteRenovacionOnline(trazas);
			
			// Obtener el certificado renovado por el servicio web.
			try {
				
				// Same single retry as renovarSinClaves: wait TIEMPO_REINTENTO_RENOVACION seconds,
				// then send the same request once more.
				sCertificadoRenovado = cliente.renovarCertificadoConClaves(sCertificadoRenovar, pkcs10,firmaDatos,trazas);
				
			} catch(TimeOutWsException t) {
				logger.info("Error de conexi\u00f3n con el WS, reintentamos una vez");					
				trazas.trazaError(AppWindow.class.getName(),"Error de conexi\u00f3n con el WS, reintentamos una vez");						
				String tiempoReintento = UtilConfiguracion.getParametro(configuracion.getParametros(),"TIEMPO_REINTENTO_RENOVACION");
				int segundos = Integer.parseInt(tiempoReintento) * 1000;
				delay(segundos);
				sCertificadoRenovado = cliente.renovarCertificadoConClaves(sCertificadoRenovar,pkcs10,firmaDatos,trazas);
			}
			
			// An empty reply or one that fails validation becomes NoHayCertficadoAImportar, before
			// the old certificate is deleted.
			if( sCertificadoRenovado == null || sCertificadoRenovado.equals("")) {
				throw new NoHayCertficadoAImportar();
			}
			
			try{
				renovar.comprobarSiEsValido(sCertificadoRenovado);
			}catch(Exception e) {
				throw new NoHayCertficadoAImportar();
			}
			
			sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.importando.claves", sIdiomaSeleccionado,configuracion.getTextos(), trazas);
			showMsg(firstP3, " " + sMensaje + " ");

			// The old certificate is deleted, then the new one imported; an "already present"
			// import is accepted, while dissociated keys stop the renewal with its own message.
			renovar.eliminarCertificadoAntiguo();
			String descargaCertificate = UtilConfiguracion.getParametro(configuracion.getParametros(), "DESCARGA_CERTIFICATE");
			String raizCertificate= UtilConfiguracion.getParametro(configuracion.getParametros(), "CERTIFICATE_RAIZ");

			try{
				// Importar el certificado en la tarjeta.
				renovar.importarCertificado(sCertificadoRenovado, false);
			}
			catch(CertificadoYaExisteException e) {
				logger.debug(" Ya existe el certificado a importar, por lo que no se importa de nuevo ");
				trazas.trazaError(AppWindow.class.getName(), " Ya existe el certificado a importar, por lo que no se importa de nuevo ");				
			}catch(ClavesDisasociadasException e) {
				
				sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.error.claves.disociadas", sIdiomaSeleccionado,configuracion.getTextos(), trazas);
				showErr(firstP3, " " + sMensaje + " ");		
				
				return false;
				
			}
			
			// The root certificate is added only when DESCARGA_CERTIFICATE is "S", and its
			// failures do not stop the renewal.
			try{
				// Importar el certificado raiz en la tarjeta.
				if(descargaCertificate.equals("S")){
					renovar.importarCertificado(raizCertificate, true);
				}		
			}
			catch(CertificadoYaExisteException e) {
				
				logger.debug(" Ya existe el certificado ra\u00edz, por lo que no se importa de nuevo ");
				trazas.trazaError(AppWindow.class.getName(), " Ya existe el certificado ra\u00edz, por lo que no se importa de nuevo ");
				
			}catch(ClavesDisasociadasException e) {
				logger.debug(" Ceritifcado raiz tiene claves disasociadas en renovar con claves");
				trazas.trazaError(AppWindow.class.getName(), " Ceritifcado raiz tiene claves disasociadas en renovar con claves");
			}
			
				// Finalization gets one retry after a timeout; its failures are only logged and
				// the method still returns true.
				try {
					cliente.FinalizarRenovacion(sCertificadoRenovado,1,firmaDatos,trazas);	
				}catch(TimeOutWsException t) {
					logger.info("Error de conexi\u00f3n con el WS, reintentamos una vez");					
					trazas.trazaError(AppWindow.class.getName(),"Error de conexi\u00f3n con el WS, reintentamos una vez");						
					try {
						String tiempoReintento = UtilConfiguracion.getParametro(configuracion.getParametros(),"TIEMPO_REINTENTO_RENOVACION");
						int segundos = Integer.parseInt(tiempoReintento) * 1000;
						delay(segundos);
						cliente.FinalizarRenovacion(sCertificadoRenovado,1,firmaDatos,trazas);
					}
					catch(Exception e) {logger.debug(" Fallo la finalizacion" + e.getMessage());		
					trazas.trazaError(AppWindow.class.getName(), " Fallo la finalizacion" + e.getMessage());
					}
					} catch(Exception e) {	logger.debug(" Fallo la finalizacion" + e.getMessage());		
					trazas.trazaError(AppWindow.class.getName(), " Fallo la finalizacion" + e.getMessage());
			}
			
			logger.debug(" Fin renovarConClaves ");
			
			return true;
			
		} catch (ErroresWsException ws) {
			
			// The exception message is logged with the whole text set, then used as the key for
			// the localized message shown to the user.
			logger.debug ("texto: " + configuracion.getTextos());
			logger.debug ("mensaje: " + ws.getMessage());

			trazas.trazaError(AppWindow.class.getName(), "texto: " + configuracion.getTextos());
			trazas.trazaError(AppWindow.class.getName(), "mensaje: " + ws.getMessage());

			sMensaje = UtilConfiguracion.getTexto(ws.getMessage(), sIdiomaSeleccionado, configuracion.getTextos(), trazas);
			showErr(firstP3, " " + sMensaje + " ");

			return false;

		}	catch (TokenException e) {
			
			// Same PKCS#11 text matching as in renovarSinClaves, except that unknown token errors
			// show the "no card" text.
			logger.error("Error TokenException " + e.getMessage());
			trazas.trazaError(AppWindow.class.getName(), "Error TokenException "+ e.getMessage());
			if (e.toString().indexOf("CKR_PIN_INCORRECT") >= 0) {
				iNumeroIntentosPin = utilsTarjeta.dameNumeroIntentosPin(tarjeta);
				setNumeroIntentos(iNumeroIntentosPin);
			} else {
				if (e.toString().indexOf("CKR_PIN_LOCKED") >= 0 ) {
					iNumeroIntentosPin = utilsTarjeta.dameNumeroIntentosPin(tarjeta);
					setNumeroIntentos(iNumeroIntentosPin);
				} else {
					if(e.toString().indexOf("CKR_DEVICE_MEMORY") >= 0) {
						sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.error.tarjeta.llena", sIdiomaSeleccionado,configuracion.getTextos(), trazas);
						showErr(firstP3, " " + sMensaje + " ");	
					} else {
						sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.error.sin.tarjeta", sIdiomaSeleccionado,configuracion.getTextos(), trazas);
						showErr(firstP3, " " + sMensaje + " ");	
					}
				}
			}
			return false;
				
		}	catch (PinIncorrectException e) {
				logger.error("Error PinIncorrectException " + e.getMessage());
				trazas.trazaError(AppWindow.class.getName(), "Error PinIncorrectException "+ e.getMessage());					
				iNumeroIntentosPin = utilsTarjeta.dameNumeroIntentosPin(tarjeta);
				setNumeroIntentos(iNumeroIntentosPin);
				return false;
				
		}	catch (PinBloqueadoException e) {
				logger.error("Error PinBloqueadoException " + e.getMessage());
				trazas.trazaError(AppWindow.class.getName(), "Error PinBloqueadoException "+ e.getMessage());					
				sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.error.tarjeta.bloqueada", sIdiomaSeleccionado,configuracion.getTextos(), trazas);
				showErr(firstP3, " " + sMensaje + " ");	
				return false;
	
		}	catch (NoSuchAlgorithmException e) {
				logger.error("Error NoSuchAlgorithmException " + e.getMessage());
				trazas.trazaError(AppWindow.class.getName(), "Error NoSuchAlgorithmException "+ e.getMessage());					
				sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.error.proceso.renovacion", sIdiomaSeleccionado,configuracion.getTextos(), trazas);
				showErr(firstP3, " " + sMensaje + " ");	
				return false;
					
		}	catch (CertificadoAborrarNoExisteException e) {
				logger.error("Error CertificadoAborrarNoExisteException " + e.getMessage());
				trazas.trazaError(AppWindow.class.getName(), "Error CertificadoAborrarNoExisteException "+ e.getMessage());					
				sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.error.proceso.renovacion", sIdiomaSeleccionado,configuracion.getTextos(), trazas);
				showErr(firstP3, " " + sMensaje + " ");	
				return false;
					
		}	catch (CertificateException e) {
				logger.error("Error CertificateException " + e.getMessage());
				trazas.trazaError(AppWindow.class.getName(), "Error CertificateException "+ e.getMessage());					
				sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.error.proceso.renovacion", sIdiomaSeleccionado,configuracion.getTextos(), trazas);
				showErr(firstP3, " " + sMensaje + " ");	
				return false;
					
		}	catch (NoSuchProviderException e) {
				logger.error("Error NoSuchProviderException " + e.getMessage());
				trazas.trazaError(AppWindow.class.getName(), "Error NoSuchProviderException "+ e.getMessage());					
				sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.error.proceso.renovacion", sIdiomaSeleccionado,configuracion.getTextos(), trazas);
				showErr(firstP3, " " + sMensaje + " ");	
				return false;
					
		}	catch (NoHayCertficadoAImportar e) {
				logger.error("Error NoHayCertficadoAImportar " + e.getMessage());
				trazas.trazaError(AppWindow.class.getName(), "Error NoHayCertficadoAImportar "+ e.getMessage());					
				sMensaje = UtilConfiguracion.getTexto("error.ws.mensaje.generico1", sIdiomaSeleccionado,configuracion.getTextos(), trazas);
				showErr(firstP3, " " + sMensaje + " ");	
				return false;
					
		}	catch (Exception e) {
				logger.error("Error Exception " + e.getMessage());
				trazas.trazaError(AppWindow.class.getName(), "Error Exception "+ e.getMessage());					
				sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.error.proceso.renovacion", sIdiomaSeleccionado,configuracion.getTextos(), trazas);
				showErr(firstP3, " " + sMensaje + " ");	
				return false;
					
		}	catch (Throwable e) {
				logger.error("Error Throwable " + e.getMessage());
				trazas.trazaError(AppWindow.class.getName(), "Error Throwable "+ e.getMessage());					
				sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.error.proceso.renovacion", sIdiomaSeleccionado,configuracion.getTextos(), trazas);
				showErr(firstP3, " " + sMensaje + " ");	
				return false;
		}
	}


	/**
	 * Hides the certificate screen by disabling and hiding its parts; winMain keeps the
	 * components, and the next screen is added at the same BorderLayout positions.
	 */
	public void removePanelCertificados() {		
		
		
		final Component[] comp = firstP.getComponents();
	    for (Component c : comp) {
	      c.setEnabled(false);
	      c.setVisible(false);
	    }
		
		pLogoAca.setVisible(false);
		pLogoAca.updateUI();
		firstP.setVisible(false);
		firstP.updateUI();
		buttonP.setVisible(false);
		buttonP.updateUI();	
	}

	/**
	 * Hides every part of the language screen so activePanelConfiguracion, or a rebuilt language
	 * screen, can take the same positions in winMain.
	 */
	public void removePanelSeleccionIdioma() {		

		final Component[] comp = pSeleccionIdiomasGeneral.getComponents();
	    for (Component c : comp) {
	      c.setEnabled(false);
	      c.setVisible(false);
	    }
		
	    pEspacioIdioma.setVisible(false);
	    pEspacioIdioma.updateUI();	
	    pSeleccionIdiomasGeneral.setVisible(false);
	    pSeleccionIdiomasGeneral.updateUI();	
	    pInformacion.setVisible(false);
	    pInformacion.updateUI();	
	}
	
	
	/**
	 * Resets the download screen for a retry: component 1 of pMensajeConfiguracion gets the
	 * waiting image and component 2 the download text. It relies on the four-row layout built by
	 * activePanelConfiguracion.
	 */
	public void updateDescargaConfiguracion () throws IOException {

		ImageIcon imagen = new ImageIcon(IOUtils.toByteArray(getClass().getClassLoader().getResourceAsStream("img/espera.gif")));
		ImageIcon iconoEscala = new ImageIcon(imagen.getImage().getScaledInstance(70, 70, java.awt.Image.SCALE_DEFAULT));
		
		JLabel lLabelImagen = (JLabel) pMensajeConfiguracion.getComponent(1);
		lLabelImagen.setIcon(iconoEscala);
		lLabelImagen.setHorizontalAlignment(SwingConstants.CENTER);
		lLabelImagen.updateUI();
		
		JLabel lLabelMsg = (JLabel) pMensajeConfiguracion.getComponent(2);
		lLabelMsg.setForeground(Color.black);
		lLabelMsg.setText(sMensajeDescargaConfiguracion);
		lLabelMsg.setVisible(true);
		lLabelMsg.updateUI();
	}
	
	/**
	 * Shows a red download error with the error icon and reveals the retry button. Messages use a
	 * local width of 90: a 20-character text grows by two spaces per pass to exactly 90 and stays
	 * on one line, while longer text is split at 90 into an indented two-line HTML label.
	 */
	public void errorDescargaConfiguracion (String msg) throws IOException {

		String msg_srt="";

		int config_caracteres=90;
		if(msg!=null) while(msg.length()<config_caracteres) msg=" "+msg+" ";
			msg_srt=msg;
		if(msg.length()>config_caracteres) msg_srt="<html><p>&nbsp;&nbsp&nbsp;&nbsp;"+msg.substring(0, config_caracteres)+"<br>&nbsp;&nbsp&nbsp;&nbsp;"+msg.substring(config_caracteres,
				msg.length())+
				"</p></html>";

		ImageIcon imagen = new ImageIcon(IOUtils.toByteArray(getClass().getClassLoader().getResourceAsStream("img/ico_error.png")));
		ImageIcon iconoEscala = new ImageIcon(imagen.getImage().getScaledInstance(70, 70, java.awt.Image.SCALE_DEFAULT));

		JLabel lLabelImagen = (JLabel) pMensajeConfiguracion.getComponent(1);
		lLabelImagen.setIcon(iconoEscala);
		lLabelImagen.setHorizontalAlignment(SwingConstants.CENTER);
		lLabelImagen.updateUI();

		JLabel labelErr = (JLabel) pMensajeConfiguracion.getComponent(2);
		labelErr.setForeground(Color.red);
		labelErr.setVisible(true);
		labelErr.setText(msg_srt);
		labelErr.updateUI();

		JButton botonRenviar = (JButton) pBotonConectar.getComponent(1);
		botonRenviar.setVisible(true);
		botonRenviar.updateUI();

	}
	
	/**
	 * Builds the download screen, with logo, waiting image, text and a close button plus a hidden
	 * retry button, then schedules descargarConfiguracion two seconds later.
	 */
	public void activePanelConfiguracion () throws IOException {
		
		ImageIcon imagenLogo = new ImageIcon(IOUtils.toByteArray(getClass().getClassLoader().getResourceAsStream("img/logo_aca.jpg")));
		ImageIcon iconoEscalaLogo = new ImageIcon(imagenLogo.getImage().getScaledInstance(290, 136, java.awt.Image.SCALE_DEFAULT));
		JLabel lLabelLogo = new JLabel(iconoEscalaLogo);
		lLabelLogo.updateUI();
		
		JPanel pEspacio = new JPanel();
		JLabel lLabelTransparente = new JLabel(espacios);				
		pEspacio.add(lLabelTransparente, BorderLayout.NORTH);
		
		pLogoAca = new JPanel();						
		pLogoAca.add(lLabelLogo, BorderLayout.CENTER);
		pLogoAca.add(pEspacio, BorderLayout.SOUTH);

		pDescargaConfiguracion = new JPanel();
		pDescargaConfiguracion.setSize(new Dimension(500,400));
		pDescargaConfiguracion.setForeground(new Color(0, 0, 0));
		pDescargaConfiguracion.setFont(fuenteGeneral);
		pDescargaConfiguracion.setLayout(new BorderLayout());
	
			
		pMensajeConfiguracion = new JPanel();
		labelConfiguracion = new JLabel(espacios);
		labelConfiguracion.setOpaque(true);
		
		
		// If the language code matches none of the five branches, the previous download message is
		// kept.
		if (sIdiomaSeleccionado.equals(utilProperties.getProperty("idioma.espanol"))) {
			sMensajeDescargaConfiguracion=utilProperties.getProperty("descarga.configuracion.espanol");	
		}
		else if (sIdiomaSeleccionado.equals(utilProperties.getProperty("idioma.ingles"))) {
			sMensajeDescargaConfiguracion=utilProperties.getProperty("descarga.configuracion.ingles");	
		}
		else if (sIdiomaSeleccionado.equals(utilProperties.getProperty("idioma.catalan"))) {
			sMensajeDescargaConfiguracion=utilProperties.getProperty("descarga.configuracion.catalan");	
		}
		else if (sIdiomaSeleccionado.equals(utilProperties.getProperty("idioma.euskera"))) {
			sMensajeDescargaConfiguracion=utilProperties.getProperty("descarga.configuracion.vasco");	
		}
		else if (sIdiomaSeleccionado.equals(utilProperties.getProperty("idioma.gallego"))) {
			sMensajeDescargaConfiguracion=utilProperties.getProperty("descarga.configuracion.gallego");	
		}
		
		pBotonConectar = new JPanel();
	
		// Call order fixes the indexes errorDescargaConfiguracion relies on: close is component 0
		// of pBotonConectar and retry is component 1, hidden until an error.
		botonCancelar();
		botonReintentar(false);		
				
		labelConfiguracion.setForeground(Color.black);
		Font fuente = new Font("Arial", Font.BOLD, 14);
		labelConfiguracion.setFont(fuente);
		labelConfiguracion.setText(sMensajeDescargaConfiguracion);
		labelConfiguracion.setVisible(true);
		labelConfiguracion.updateUI();	
		labelConfiguracion.setHorizontalAlignment(SwingConstants.CENTER);
		
		winMain.add(pDescargaConfiguracion,BorderLayout.CENTER);
		
		ImageIcon imagen = new ImageIcon(IOUtils.toByteArray(getClass().getClassLoader().getResourceAsStream("img/espera.gif")));
		ImageIcon iconoEscala = new ImageIcon(imagen.getImage().getScaledInstance(70, 70, java.awt.Image.SCALE_DEFAULT));
		
		JLabel lLabelImagen = new JLabel(iconoEscala);
		lLabelImagen.updateUI();
		// Four rows in order: empty label, image (index 1), download text (index 2) and a fresh
		// labelError (index 3), matching the indexes used by updateDescargaConfiguracion and
		// errorDescargaConfiguracion.
		pMensajeConfiguracion.setLayout(new GridLayout(4, 1));
		pMensajeConfiguracion.add(new JLabel(""));
		pMensajeConfiguracion.add(lLabelImagen);
		pMensajeConfiguracion.add(labelConfiguracion);
	
		labelError = new JLabel("");
		labelError.setHorizontalAlignment(SwingConstants.CENTER);
		pMensajeConfiguracion.add(labelError);
		pMensajeConfiguracion.setVisible(true);
		
		pDescargaConfiguracion.add(pLogoAca,BorderLayout.NORTH);
		pDescargaConfiguracion.add(pMensajeConfiguracion,BorderLayout.CENTER);
		pDescargaConfiguracion.add(pBotonConectar,BorderLayout.SOUTH);
		pDescargaConfiguracion.updateUI();

		// 2000 es miliSegundo( = 2 seg)
		Timer timer = new Timer(2000, taskPerformer);
		// One-shot Timer; it fires on the event thread after this method returns, so the waiting
		// screen can paint before the blocking download starts.
		timer.setRepeats(false);
		timer.start();
			
	}
	
	
	/**
	 * Creates a localized close button, registers it with actionPerformed and adds it to
	 * pBotonConectar; it returns the caption it used.
	 */
	private String botonCancelar () {
		
		String sTitleBotonCerrar="";
		
		if (sIdiomaSeleccionado.equals(utilProperties.getProperty("idioma.espanol"))) {
			sTitleBotonCerrar= utilProperties.getProperty("title.boton.cerrar.espanol");
			
		}
		else if (sIdiomaSeleccionado.equals(utilProperties.getProperty("idioma.ingles"))) {
			sTitleBotonCerrar= utilProperties.getProperty("title.boton.cerrar.ingles");
		}
		else if (sIdiomaSeleccionado.equals(utilProperties.getProperty("idioma.catalan"))) {
			sTitleBotonCerrar= utilProperties.getProperty("title.boton.cerrar.catalan");
		}
		else if (sIdiomaSeleccionado.equals(utilProperties.getProperty("idioma.euskera"))) {
			sTitleBotonCerrar= utilProperties.getProperty("title.boton.cerrar.vasco");
		}
		else if (sIdiomaSeleccionado.equals(utilProperties.getProperty("idioma.gallego"))) {
			sTitleBotonCerrar= utilProperties.getProperty("title.boton.cerrar.gallego");
		}
		bCerrarConfiguracion = new JButton(sTitleBotonCerrar);
		bCerrarConfiguracion.addActionListener(this);

		pBotonConectar.add(bCerrarConfiguracion);
		
		return sTitleBotonCerrar;
	}
	
	/**
	 * Creates the retry button with the given visibility and adds it after the close button;
	 * errorDescargaConfiguracion shows it when a download fails.
	 */
	private String botonReintentar (Boolean mostrar) {
		
		String sTitleBotonReintentar="";
				
		if (sIdiomaSeleccionado.equals(utilProperties.getProperty("idioma.espanol"))) {
			sTitleBotonReintentar=utilProperties.getProperty("title.boton.reintentar.espanol");
		}
		else if (sIdiomaSeleccionado.equals(utilProperties.getProperty("idioma.ingles"))) {
			sTitleBotonReintentar=utilProperties.getProperty("title.boton.reintentar.ingles");
		}
		else if (sIdiomaSeleccionado.equals(utilProperties.getProperty("idioma.catalan"))) {
			sTitleBotonReintentar=utilProperties.getProperty("title.boton.reintentar.catalan");
		}
		else if (sIdiomaSeleccionado.equals(utilProperties.getProperty("idioma.euskera"))) {
			sTitleBotonReintentar=utilProperties.getProperty("title.boton.reintentar.vasco");
		}
		else if (sIdiomaSeleccionado.equals(utilProperties.getProperty("idioma.gallego"))) {
			sTitleBotonReintentar=utilProperties.getProperty("title.boton.reintentar.gallego");
		}
		
		bReintentarConfiguracion = new JButton(sTitleBotonReintentar);
		bReintentarConfiguracion.addActionListener(this);
		bReintentarConfiguracion.setVisible(mostrar);

		pBotonConectar.add(bReintentarConfiguracion);
		
		return sTitleBotonReintentar;
	}
			
	
	/**
	 * Downloads the configuration, checks the client version, loads the card driver, cards and
	 * certificates, then replaces the download screen with pantallaCertificado; any failure is
	 * shown on the download screen instead.
	 */
	public void descargarConfiguracion () throws IOException {
		
		logger.debug("*** Inicio descargarConfiguracion");
		trazas.trazaError(AppWindow.class.getName(), "*** Inicio descargarConfiguracion");

		ArrayList listaLibrerias = null;
		
		String sMensajeErrorFicheroConfiguracion="";
		String sMensajeErrorNoHayTarjetaDispositivo="";
		String sMensajeErrorDescargaConfiguracion="";

		// Error texts come from the local properties rather than the downloaded configuration,
		// since they may be needed before that configuration exists.
		if (sIdiomaSeleccionado.equals(utilProperties.getProperty("idioma.espanol"))) {
			sMensajeErrorFicheroConfiguracion=utilProperties.getProperty("error.fichero.configuracion.espanol");
			sMensajeErrorNoHayTarjetaDispositivo=utilProperties.getProperty("error.no.hay.tarjeta.dispositivo.espanol");
			sMensajeErrorDescargaConfiguracion=utilProperties.getProperty("error.descarga.configuracion.espanol");
		}
		else if (sIdiomaSeleccionado.equals(utilProperties.getProperty("idioma.ingles"))) {
			sMensajeErrorFicheroConfiguracion=utilProperties.getProperty("error.fichero.configuracion.ingles");
			sMensajeErrorNoHayTarjetaDispositivo=utilProperties.getProperty("error.no.hay.tarjeta.dispositivo.ingles");
			sMensajeErrorDescargaConfiguracion=utilProperties.getProperty("error.descarga.configuracion.ingles");
		}
		else if (sIdiomaSeleccionado.equals(utilProperties.getProperty("idioma.catalan"))) {
			sMensajeErrorFicheroConfiguracion=utilProperties.getProperty("error.fichero.configuracion.catalan");
			sMensajeErrorNoHayTarjetaDispositivo=utilProperties.getProperty("error.no.hay.tarjeta.dispositivo.catalan");
			sMensajeErrorDescargaConfiguracion=utilProperties.getProperty("error.descarga.configuracion.catalan");
		}
		else if (sIdiomaSeleccionado.equals(utilProperties.getProperty("idioma.euskera"))) {
			sMensajeErrorFicheroConfiguracion=utilProperties.getProperty("error.fichero.configuracion.vasco");
			sMensajeErrorNoHayTarjetaDispositivo=utilProperties.getProperty("error.no.hay.tarjeta.dispositivo.vasco");
			sMensajeErrorDescargaConfiguracion=utilProperties.getProperty("error.descarga.configuracion.vasco");
		}
		else if (sIdiomaSeleccionado.equals(utilProperties.getProperty("idioma.gallego"))) {
			sMensajeErrorFicheroConfiguracion=utilProperties.getProperty("error.fichero.configuracion.gallego");		
			sMensajeErrorNoHayTarjetaDispositivo=utilProperties.getProperty("error.no.hay.tarjeta.dispositivo.gallego");		
			sMensajeErrorDescargaConfiguracion=utilProperties.getProperty("error.descarga.configuracion.gallego");		
		}
		
		String sConfiguracion = "";
		
		try {
			
			// The web service client fetches configuracion, which every later step reads for
			// texts, parameters, drivers and rules.
			cliente = new ClienteRenovacionOnline(trazas);
		    configuracion = cliente.descargarConfiguracion(trazas);

			/** VALIDACION DE VERSION */
		    int idClienteCompatible = 0;
		    // "3.4" becomes 34; a compatible version id "3.5" becomes 35, and an empty id leaves
		    // 0, which never forces an update.
		    int versionCliente = Integer.parseInt(VERSION_APP.replace(".", ""));

		    if (!configuracion.getVersionComApp().getId().equals("")) {
		    	idClienteCompatible = Integer.parseInt(configuracion.getVersionComApp().getId().trim().replace(".", ""));
		    }
			
			// An update is demanded only when the published version differs from "3.4" and the
			// compatible version number is greater than the client's.
			if(!configuracion.getVersionApp().getId().equals(VERSION_APP) && idClienteCompatible > versionCliente) {

				logger.error ("Hay una nueva versi\u00f3n del programa: " + configuracion.getVersionApp().getId());
				trazas.trazaError(AppWindow.class.getName(), "Hay una nueva versi\u00f3n del programa: " + configuracion.getVersionApp().getId());
				
				String sMensaje     = UtilConfiguracion.getTexto("aca.erenovacion.nueva.version", sIdiomaSeleccionado, configuracion.getTextos(), trazas);		
				String acceder      = UtilConfiguracion.getTexto("aca.erenovacion.boton.acceder", sIdiomaSeleccionado, configuracion.getTextos(), trazas);
				String cerrar       = UtilConfiguracion.getTexto("aca.erenovacion.boton.cerrar", sIdiomaSeleccionado, configuracion.getTextos(), trazas);	  
		
				int seleccion = JOptionPane.showOptionDialog(null,
						sMensaje, "Control de versiones",  JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null,
						new Object[] { acceder, cerrar }, acceder);
		
				// The download page opens only for the first choice on a system with Desktop
				// support; in all cases the application then closes.
				if(0 == seleccion && Desktop.isDesktopSupported()){
					try {		
							Version vConfig = configuracion.getUrlDownloadApp();		
							Desktop dk = Desktop.getDesktop();		
							dk.browse(new URI(vConfig.getId()));
					} catch (Exception e) {
							logger.error("Error al abrir URL: " + e.getMessage());	
							trazas.trazaError(AppWindow.class.getName(), "Error al abrir URL: " + e.getMessage());
					} catch (Throwable e) {
							logger.error("Error al abrir URL: " + e.getMessage());
							trazas.trazaError(AppWindow.class.getName(),"Error al abrir URL: " + e.getMessage());
					}		
				}		
				new Control().cerrarApp();
          		System.exit(0); 

          		
			}
			
			// The title gets a "-demo-" or "-integracion-" suffix when the download endpoint URL
			// contains that word.
			String entorno = utilEntorno.getURLEndPointDescarga();
			String texto_ventana = "E-Renovaci\u00f3n Online v." + VERSION_APP;
			
	          if(entorno.contains(ENTORNO_DEMO)) {        	
	        	  texto_ventana = texto_ventana + "   -" + ENTORNO_DEMO + "-";        	  
	          } 
	          else if (entorno.contains(ENTORNO_INTEGRACION)){        	  
	        	  texto_ventana = texto_ventana + "   -" + ENTORNO_INTEGRACION + "-";
	          } 
				
	          winMain.setTitle(texto_ventana);
			  
	        	// The driver for the stored OS is chosen from the configuration, then modules are
	        	// loaded, cards read, tokens opened and certificates validated; each step needs
	        	// the previous step's result.
	        	cfgApp.setDll(UtilConfiguracion.getDll(configuracion.getDrivers(), cfgApp.getSo()));		
	        	trazas.trazaInfo(nombreClase, "ModuleName: -" + sConfiguracion + "-");        	
	        	logger.debug("ModuleName: -" + sConfiguracion + "-");        	
	        	listaLibrerias = utilsTarjeta.cargarModules(trazas, nombreClase, cfgApp.getDll());        	
	        	logger.debug("Carga Modulos ok");        	
	        	listTarjeta    = utilsTarjeta.obtenerTarjeta(listaLibrerias, trazas, nombreClase);        	
	        	logger.debug("Tarjetas obtenidas");        	
	        	listDatosTarjeta  = utilsTarjeta.getTokenTarjeta(listTarjeta, trazas, nombreClase, cfgApp.getDll());        	
	        	logger.debug("Token Tarjeta ok");        	
	        	listaCertificados = UtilCertificados.validarCertificados(listDatosTarjeta, configuracion, trazas);        	
	        	logger.debug("Certificados validados");
	        	
	        	// Reached only after every load step has succeeded, so the certificate screen
	        	// always has a populated configuracion.
	        	pDescargaConfiguracion.setVisible(false);       	     		
				pantallaCertificado();
				
	     } catch (DescargaConfiguracionException c) {
	    		// No configuration file and no card each have their own message; other exceptions
	    		// and errors show the generic download message.
	    		errorDescargaConfiguracion(sMensajeErrorFicheroConfiguracion);	   
	     } catch (NoHayTarjetaException n) {	
	    		errorDescargaConfiguracion(sMensajeErrorNoHayTarjetaDispositivo);
	     } catch (UnsatisfiedLinkError e) {

	    	// A native library that cannot be linked is reported by JVM data model: a 32-bit JVM
	    	// shows the 64-bit text and any other value the 32-bit text.
	    	String javaType = System.getProperty("sun.arch.data.model");
	    	String mensaje = "";
	    	
	    	if(javaType.equals("32")){	    			    	
	    		mensaje = UtilConfiguracion.getTexto("error.link.dll.64", sIdiomaSeleccionado, configuracion.getTextos(), trazas);
			}else{
	    		mensaje = UtilConfiguracion.getTexto("error.link.dll.32", sIdiomaSeleccionado, configuracion.getTextos(), trazas);		
			}
	    	
	    	errorDescargaConfiguracion(mensaje);
	     } catch (Exception e) {	
	    		errorDescargaConfiguracion(sMensajeErrorDescargaConfiguracion);
	     } catch (Throwable e) {
	    		errorDescargaConfiguracion(sMensajeErrorDescargaConfiguracion);
	     }
		
		logger.debug("*** Fin descargarConfiguracion");
	     
	}
	
	
	/**
	 * Builds the certificate screen: certificate combo with refresh, PIN field, conditions
	 * checkbox and link in firstP1, the message label in firstP3 and the Renovar/Cerrar buttons in
	 * firstF, with the logo on top.
	 */
	public void pantallaCertificado () throws IOException {
		
		logger.debug("*** Inicio pantallaCertificado");
		String sMensaje     = "";
	    String sMensajeCertificado = "";

		firstP = new JPanel();
		firstP.setSize(new Dimension(280,40));
		firstP.setForeground(new Color(0, 0, 0));
		firstP.setFont(fuenteGeneral);
		firstP.setLayout(new BorderLayout());

		// GridBagLayout rows: 0 holds the certificate label, combo and refresh button; 1 the PIN
		// label and field; 2 the conditions checkbox and link; 3 spacer labels.
		firstP1 = new Panel();
		firstP1.setBounds(100,50,520,180);
		firstP1.setLayout(new GridBagLayout());
		
		GridBagConstraints config0 = new GridBagConstraints();
		config0.gridx = 0;
		config0.gridy = 0;
		config0.weightx = 0.0;
		Label label0 = new Label("");
		JPanel p_aux0 = new JPanel();
		p_aux0.add(label0);		
		firstP1.add(p_aux0,config0);
		
		GridBagConstraints config1 = new GridBagConstraints();
		config1.gridx = 1;
		config1.gridy = 0;
		config1.weightx = 0.0;
		config1.anchor = GridBagConstraints.WEST;
		sMensajeCertificado=UtilConfiguracion.getTexto("aca.erenovacion.certificados", sIdiomaSeleccionado, configuracion.getTextos(), trazas);
		Label label1         = new Label(sMensajeCertificado);
		label1.setFont(new Font("Serif", Font.BOLD, 14));
		label1.setForeground(Color.BLACK);
		label1.setFont(fuenteGeneral);
		JPanel p_aux1 = new JPanel();
		p_aux1.add(label1);
		firstP1.add(p_aux1,config1);
		
		GridBagConstraints config2 = new GridBagConstraints();
		config2.gridx = 2;
		config2.gridy = 0;
		config2.fill = GridBagConstraints.HORIZONTAL;
		cmbCertificados= new JComboBox();				
		cmbCertificados.setPreferredSize(new Dimension(388,30));
		cmbCertificados.setForeground(new Color(0, 0, 0));
		
		// With certificates, the prompt gets value 0 and each certificate value i+1; without any,
		// a plain String with the no-certificates text is the only item.
		if(listaCertificados != null && listaCertificados.size() > 0) {
			sMensaje=UtilConfiguracion.getTexto("aca.erenovacion.seleccione.opcion", sIdiomaSeleccionado, configuracion.getTextos(), trazas);
			cmbCertificados.remove(0);
			cmbCertificados.addItem(new ComboObject(0,sMensaje));
			cmbCertificados.repaint();
			for(int i=0;i<listaCertificados.size();i++){
				cmbCertificados.addItem(new ComboObject(i+1,listaCertificados.get(i).getCn()));
				cmbCertificados.repaint();
			}
		} else {
			sMensaje=UtilConfiguracion.getTexto("aca.erenovacion.no.hay.certificados", sIdiomaSeleccionado, configuracion.getTextos(), trazas);
			cmbCertificados.remove(0);
			cmbCertificados.addItem(sMensaje);
			cmbCertificados.repaint();
		}

		// The first item is selected before the listener is added, so the initial selection does
		// not run the permission check.
		cmbCertificados.setSelectedIndex(0);
		cmbCertificados.addActionListener(this);
		cmbCertificados.updateUI();
		JPanel p_aux2 = new JPanel();
		p_aux2.add(cmbCertificados);
		firstP1.add(p_aux2,config2);
		
		GridBagConstraints config3 = new GridBagConstraints();
		config3.gridx = 3;
		config3.gridy = 0;
		config3.weightx = 1.0;
		config3.fill = GridBagConstraints.WEST;
		ImageIcon imagenActualizar = new ImageIcon(IOUtils.toByteArray(getClass().getClassLoader().getResourceAsStream("img/icon_sync.png")));
		ImageIcon iconoEscalaActualizar = new ImageIcon(imagenActualizar.getImage().getScaledInstance(17, 17, java.awt.Image.SCALE_DEFAULT));
		JLabel lLabelActualizar = new JLabel(iconoEscalaActualizar);
		lLabelActualizar.updateUI();
		bAtualizar = new JButton();
		bAtualizar.setIcon(iconoEscalaActualizar);
		bAtualizar.setToolTipText("Actualizar");
		bAtualizar.addActionListener(this);
		JPanel p_aux3 = new JPanel();
		p_aux3.setSize(20, 20);
		p_aux3.add(bAtualizar);
		firstP1.add(p_aux3,config3);
		
		GridBagConstraints config4 = new GridBagConstraints();
		config4.gridx = 0;
		config4.gridy = 1;
		config4.weightx = 0.0;
		Label label4 = new Label("");
		JPanel p_aux4 = new JPanel();
		p_aux0.add(label4);	
		firstP1.add(p_aux4,config4);
		
		GridBagConstraints config5 = new GridBagConstraints();
		config5.gridx = 1;
		config5.gridy = 1;
		config5.weightx = 0.0;
		config5.anchor = GridBagConstraints.WEST;	
		sMensaje=UtilConfiguracion.getTexto("aca.erenovacion.pin", sIdiomaSeleccionado, configuracion.getTextos(), trazas);
		Label label5		 = new Label(sMensaje);
		label5.setFont(new Font("Serif", Font.BOLD, 14));
		label5.setForeground(Color.BLACK);
		label5.setFont(fuenteGeneral);
		JPanel p_aux5 = new JPanel();
		p_aux5.add(label5);	
		firstP1.add(p_aux5,config5);

		GridBagConstraints config6 = new GridBagConstraints();
		config6.gridx = 2;
		config6.gridy = 1;
		config6.weightx = 1.0;
		config6.fill = GridBagConstraints.HORIZONTAL;	    
		
		// The PIN field is 47 columns on Windows and 43 elsewhere, matching the differing font
		// sizes set in the constructor.
		if (utilEntorno.esSistemaOperativo(SO.WINDOWS)){
			pinTarjeta   = new TextField(47);
		} else {
			pinTarjeta   = new TextField(43);
		}
		
		pinTarjeta.setForeground(new Color(0, 0, 0));
		pinTarjeta.setEchoChar('*');
		pinTarjeta.setEnabled(false);

		// Typing stops once the text reaches limitePin characters, because further key-typed
		// events are consumed.
		pinTarjeta.addKeyListener(new KeyListener() {
			  @Override 
			  public void keyTyped(KeyEvent e) {
				  if(pinTarjeta.getText().length() == limitePin){
					  e.consume();			  
				  }
			  }
			@Override
			public void keyPressed(KeyEvent e) {}

			@Override
			public void keyReleased(KeyEvent e) {}
		});
		JPanel p_aux6 = new JPanel();
		p_aux6.add(pinTarjeta);	
		firstP1.add(p_aux6,config6);
		
		GridBagConstraints config7 = new GridBagConstraints();
		config7.gridx = 3;
		config7.gridy = 1;
		config7.weightx = 0.0;
		Label label7		 = new Label("");
		firstP1.add(label7,config7);
		
		GridBagConstraints config8 = new GridBagConstraints();
		config8.gridx = 0;
		config8.gridy = 2;
		config8.weightx = 0.0;
		Label label8		 = new Label("");
		firstP1.add(label8,config8);
		
		GridBagConstraints config9 = new GridBagConstraints();
		config9.gridx = 1;
		config9.gridy = 2;
		config9.weightx = 0.0;
		config9.fill = GridBagConstraints.EAST;
		Label label9         = new Label("     ");
		Panel p_aux9 = new Panel();
		p_aux6.add(label9);		
		firstP1.add(p_aux9,config9);
		
		GridBagConstraints config10 = new GridBagConstraints();
		config10.gridx = 2;
		config10.gridy = 2;
		config10.weightx = 1.0;
		config10.fill = GridBagConstraints.HORIZONTAL;
		String textoCondi="" ;
		textoCondi = UtilConfiguracion.getTexto("aca.erenovacion.aceptar.condiciones", sIdiomaSeleccionado, configuracion.getTextos(), trazas);
		
		// The link target is cut from the first anchor: "<a href='U'>text</a>" gives "U". Text
		// without "<a " makes substring throw, and the URL falls back to empty.
		try{
			url = textoCondi.substring(textoCondi.indexOf("<a "));
			url = url.substring(0,url.indexOf("'>"));
			url = url.replace("<a href='", "");
		} catch (Exception e) {
			url = "";
		}		
		
		// The conditions text is wrapped as HTML and padded with a different number of
		// non-breaking spaces per language, giving the label a wider preferred size.
		sMensaje = "<html><body>"+textoCondi;
		
		if (sIdiomaSeleccionado.equals(utilProperties.getProperty("idioma.espanol"))) {		
			sMensaje= sMensaje +"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</body></html>";
		}
		else if (sIdiomaSeleccionado.equals(utilProperties.getProperty("idioma.ingles"))) {
			sMensaje= sMensaje +"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</body></html>";
		}
		else if (sIdiomaSeleccionado.equals(utilProperties.getProperty("idioma.catalan"))) {
			sMensaje= sMensaje +"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</body></html>";
		}
		else if (sIdiomaSeleccionado.equals(utilProperties.getProperty("idioma.euskera"))) {
			sMensaje= sMensaje +"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</body></html>";
		}
		else if (sIdiomaSeleccionado.equals(utilProperties.getProperty("idioma.gallego"))) {
			sMensaje= sMensaje +"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</body></html>";
		}
		else {
			sMensaje= sMensaje +"&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</body></html>";			
		}
		
		JLabel label10 = new JLabel();
		label10.setCursor(new Cursor(Cursor.HAND_CURSOR));
		label10.setText(sMensaje);
		
		/**
		 * 
		 * MOUSE LISTENER 
		 * 
		 */
		label10.addMouseListener(new MouseListener() {
			
			@Override
			public void mouseReleased(MouseEvent arg0) {}

			@Override
			public void mousePressed(MouseEvent arg0) {}

			@Override
			public void mouseExited(MouseEvent arg0) {}

			@Override
			public void mouseEntered(MouseEvent arg0) {}

			@Override
			public void mouseClicked(MouseEvent arg0) {
			    
				// The URL found in the text wins; without it, the configuration's conditions URL
				// is used, and if the configuration has none, the url.condiciones.uso property.
				// Failures to open the browser are only logged.
				try {		
		
					Desktop dk = Desktop.getDesktop();
					
					if (configuracion.getUrlCondicionesApp() != null) {
						if(url.equals("")) { 
							Version ver = configuracion.getUrlCondicionesApp();
							dk.browse(new URI(ver.getId()));
						} else {
							dk.browse(new URI(url));
						}
					} else {
						if(url.equals("")) { 
							dk.browse(new URI(utilProperties.getProperty("url.condiciones.uso")));
						} else {
							dk.browse(new URI(url));
						}
					}
				} catch (Exception e) {
						logger.error("Error al abrir URL: " + e.getMessage());							
				}
			}
		});
		
		JPanel p_aux10 = new JPanel();
		p_aux10.add(check);
		p_aux10.add(label10);
		firstP1.add(p_aux10,config10);
		
		GridBagConstraints config11 = new GridBagConstraints();
		config11.gridx = 3;
		config11.gridy = 2;
		config11.weightx = 0.0;
		config11.fill = GridBagConstraints.EAST;
		Label label11         = new Label("");
		Panel p_aux11 = new Panel();
		p_aux11.add(label11);		
		firstP1.add(p_aux11,config11);
		
		GridBagConstraints config12 = new GridBagConstraints();
		config12.gridx = 0;
		config12.gridy = 3;
		config12.weightx = 0.0;
		config12.fill = GridBagConstraints.HORIZONTAL;
		sMensaje="                   ";
		JLabel label12         = new JLabel();
		label12.setText(sMensaje);
		firstP1.add(label12,config12);
		
		GridBagConstraints config13 = new GridBagConstraints();
		config13.gridx = 1;
		config13.gridy = 3;
		config13.weightx = 0.0;
		config13.fill = GridBagConstraints.HORIZONTAL;
		sMensaje="                   ";
		JLabel label13         = new JLabel();
		label13.setText(sMensaje);
		firstP1.add(label13,config13);
		
		GridBagConstraints config14 = new GridBagConstraints();
		config14.gridx = 2;
		config14.gridy = 3;
		config14.weightx = 0.0;
		config14.fill = GridBagConstraints.HORIZONTAL;
		JLabel label14         = new JLabel("");
		firstP1.add(label14,config14);
			
		firstP1.repaint();
		
		// firstP3 holds labelError as its only child, which is the component 0 that showMsg,
		// showErr and deleteMsg read.
		firstP3 = new Panel();
		labelError.setText(espacios);
		labelError.setAlignmentX(0.5F);
		firstP3.add(labelError);
		firstP3.repaint();
		
		firstP.add(firstP1,"Center");
		firstP.add(firstP3,"South");
		
		firstF = new JPanel();		
		firstP4= new Panel();
		
		// Both button captions come from the downloaded texts, and both buttons are handled in
		// actionPerformed.
		sMensaje=UtilConfiguracion.getTexto("aca.erenovacion.boton.iniciar.renovacion", sIdiomaSeleccionado, configuracion.getTextos(), trazas);
		renovarB = new JButton(sMensaje);		
		renovarB.addActionListener(this);
		
		sMensaje=UtilConfiguracion.getTexto("aca.erenovacion.boton.cerrar", sIdiomaSeleccionado, configuracion.getTextos(), trazas);	
		cerrarB  = new JButton(sMensaje);
		cerrarB.addActionListener(this);

		buttonP = new JPanel();
		buttonP.setFont(fuenteGeneral);

		// Renovar is added only while bTarjetaBloqueada is false; Cerrar is always added.
		if(bTarjetaBloqueada==false){
			buttonP.add(renovarB);
		}
		buttonP.setBorder(new LineBorder(new Color(238,	238,	238), 12));	
		buttonP.add(cerrarB);

		firstP4.add(buttonP);
		firstF.add(firstP4,"South");
		
		ImageIcon imagenLogo = new ImageIcon(IOUtils.toByteArray(getClass().getClassLoader().getResourceAsStream("img/logo_aca.jpg")));
		ImageIcon iconoEscalaLogo = new ImageIcon(imagenLogo.getImage().getScaledInstance(290, 136, java.awt.Image.SCALE_DEFAULT));
		JLabel lLabelLogo = new JLabel(iconoEscalaLogo);
		lLabelLogo.updateUI();
		
		JPanel pEspacio = new JPanel();
		JLabel lLabelTransparente = new JLabel(espacios);				
		pEspacio.add(lLabelTransparente, BorderLayout.NORTH);
		
		pLogoAca = new JPanel();						
		pLogoAca.add(lLabelLogo, BorderLayout.CENTER);
		pLogoAca.add(pEspacio, BorderLayout.SOUTH);

		// Logo, form and buttons take NORTH, CENTER and SOUTH of winMain, the positions the
		// download screen used.
		winMain.add(pLogoAca,BorderLayout.NORTH);
		winMain.add(firstP,BorderLayout.CENTER);
		winMain.add(firstF,BorderLayout.SOUTH);
		
	    // Renovar stays disabled until the combo selects a certificate that renovacionPermitida
	    // accepts.
	    renovarB.setEnabled(false); 

		firstP.updateUI();
		firstF.updateUI();
		buttonP.updateUI();
		
		winMain.repaint();	
		logger.debug("*** Fin pantallaCertificado");
	}
	
	


  
  // *********************************************************************************
  // Metodos auxiliares.
  // *********************************************************************************
  private void showErr(JPanel panel, String msg)
  {
    JLabel labelErr = (JLabel) panel.getComponent(2);
    labelErr.setForeground(Color.red);
    labelErr.setVisible(true);
    labelErr.setText(msg);
    labelErr.updateUI();
    
    panel.paintAll(panel.getGraphics());
    
  }
  
  /**
   * Shows a red message in component 0 of panel. Short text is padded with a space on each side
   * until it reaches config_caracteres: with 103, an 11-character text reaches exactly 103 and
   * stays on one line, while a 10-character one reaches 104 and is split after character 103 into
   * two HTML lines.
   */
  private void showErr(Panel panel, String msg)
  {
	
		String msg_srt="";
		if(msg!=null) while(msg.length()<config_caracteres) msg=" "+msg+" ";
			msg_srt=msg;
		if(msg.length()>config_caracteres) msg_srt="<html><p>"+msg.substring(0, config_caracteres)+"<br>"+msg.substring(config_caracteres,
        msg.length())+
        "</p></html>";
   
	JLabel labelErr = (JLabel) panel.getComponent(0);
	labelErr.setForeground(Color.red);
	labelErr.setVisible(true);
	labelErr.setOpaque(true);
	labelErr.setText(msg_srt);
	labelErr.updateUI();
	    
	panel.paintAll(panel.getGraphics());
	    
	  }
  
  private void showEspera(Panel panel, String msg) throws IOException
  {
	  JLabel lLabelImagen = (JLabel) panel.getComponent(0);
	    
		ImageIcon imagen = new ImageIcon(IOUtils.toByteArray(getClass().getClassLoader().getResourceAsStream("img/espera.gif")));
		ImageIcon iconoEscala = new ImageIcon(imagen.getImage().getScaledInstance(70, 70, java.awt.Image.SCALE_DEFAULT));
		
		lLabelImagen = new JLabel(iconoEscala);
		lLabelImagen.setForeground(Color.blue);
		lLabelImagen.setVisible(true);
		lLabelImagen.setText(msg);
		lLabelImagen.updateUI();
	    
	    panel.paintAll(panel.getGraphics());
	    
	  }
  
  
  /**
   * Same padding and wrapping as showErr, with blue text for progress messages; paintAll draws it
   * at once while the renewal holds the event thread.
   */
  private void showMsg(Panel panel, String msg)
  {
    String msg_srt="";
		if(msg!=null) while(msg.length()<config_caracteres) msg=" "+msg+" ";
		msg_srt=msg;
		if(msg.length()>config_caracteres) msg_srt="<html><p>"+msg.substring(0, config_caracteres)+"<br>"+msg.substring(config_caracteres,
	        msg.length())+
	        "</p></html>";
    JLabel labelErr = (JLabel) panel.getComponent(0);
    labelErr.setForeground(Color.BLUE);
    labelErr.setVisible(true);
    labelErr.setOpaque(true);
    labelErr.setText(msg_srt);
    labelErr.updateUI();
    
    panel.paintAll(panel.getGraphics());
    
  }
  
  /**
   * Blanks the message with a single space instead of hiding the label, so it keeps its place in
   * firstP3.
   */
  private void deleteMsg(Panel panel)
  {
    JLabel labelErr = (JLabel) panel.getComponent(0);
    labelErr.setVisible(true);
    labelErr.setText(" ");
    labelErr.updateUI();
  }
  
  /**
   * Zero or fewer tries left shows the blocked-PIN text; otherwise the wrong-PIN text is shown
   * with the count appended, such as "... 2".
   */
  private void setNumeroIntentos(int numIntentos)
  {
    String sMensaje = UtilConfiguracion.getTexto("aca.erenovacion.pin", sIdiomaSeleccionado, configuracion.getTextos(), trazas);
    sMensaje=UtilConfiguracion.getTexto("aca.erenovacion.pin.intentos", sIdiomaSeleccionado, configuracion.getTextos(), trazas);
      
    if (numIntentos<=0) {
    	sMensaje=UtilConfiguracion.getTexto("aca.erenovacion.error.pin.bloqueado", sIdiomaSeleccionado, configuracion.getTextos(), trazas);
    	showErr(firstP3, " " + sMensaje + " ");
    }else {sMensaje=UtilConfiguracion.getTexto("aca.erenovacion.error.pin.incorrecto.intentos", sIdiomaSeleccionado, configuracion.getTextos(), trazas);
    	showErr(firstP3, " " + sMensaje+ " "+numIntentos);
    }
  }
  
  /**
   * Switches Renovar, Cerrar and refresh together; the buttons exist only after
   * pantallaCertificado, so this must not run earlier.
   */
  private void ponEstado(Estados estado) {
	  switch (estado) {
		case POSIBLE_RENOVAR:		  
			renovarB.setEnabled(true);
			cerrarB.setEnabled(true);
			bAtualizar.setEnabled(true);
		  break;
		case EN_ESPERA_RENOVACION:
			renovarB.setEnabled(false);
			cerrarB.setEnabled(false);
			bAtualizar.setEnabled(false);
		  break;
		default:
		  break;
		}
  }


		
}
