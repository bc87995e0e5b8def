/*
 * Configures Logback through SLF4J from the application settings. getLoggerContext fetches the
 * bound LoggerContext, resets it and copies every configuration property into it. doConfigure then
 * feeds the XML template held by SettingsSingleton to a JoranConfigurator on that context, so the
 * template can refer to those properties as ${name} variables. shutdown stops the same context.
 */
package com.zaldevik.core.trace;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.core.LogbackException;

import com.zaldevik.core.settings.Configuration;
import com.zaldevik.core.settings.SettingsSingleton;

import java.io.ByteArrayInputStream;
import java.util.Enumeration;

import org.slf4j.ILoggerFactory;
import org.slf4j.LoggerFactory;

/**
 * Esta clase se emplea para la configuraci?n de la biblioteca de trazas de la aplicación (Logback).
 */
public class LogbackConfigurator {
	public static void doConfigure(Configuration props) throws Exception {
		JoranConfigurator configurator = new JoranConfigurator();
		configurator.setContext(getLoggerContext(props));
		
		
		String plantilla = SettingsSingleton.getInstance().getPlantillaXML();	
		
		// An absent or empty template leaves the context reset, holding only the copied properties
		// and no appenders.
		if(plantilla != null && !plantilla.equals("")){
			configurator.doConfigure(new ByteArrayInputStream(plantilla.getBytes()));
		}
	}

	public static LoggerContext getLoggerContext(Configuration props) {
		ILoggerFactory lcObject = LoggerFactory.getILoggerFactory();
		
		if (!(lcObject instanceof LoggerContext)){
			   throw new LogbackException("Expected LOGBACK binding with SLF4J, but another log system has taken the place: "+lcObject.getClass().getSimpleName()); 
		}
				
		LoggerContext lc = (LoggerContext) lcObject;	
		lc.reset();
		
		Enumeration en = props.propertyNames();
		while(en.hasMoreElements()){
			String key = (String)en.nextElement();
			lc.putProperty(key, props.getProperty(key));
		}
		
		return lc;
	}
	
	public void shutdown() {
		LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();	
		lc.stop();
	}
}
