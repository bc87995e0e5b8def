/*
 * Applies servlet filter init parameters to every request: a parameter named encoding sets the
 * request character encoding, and every other one is added as a response header. init copies the
 * names and values into two lists kept index-aligned, and doFilter walks them before passing the
 * request on.
 */
package com.zaldevik.core.filters;

import com.zaldevik.core.trace.ILog;
import com.zaldevik.core.trace.LogFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ConfigFilter implements Filter{

	private static final String NAME = ConfigFilter.class.getName();
	private static ILog logger = LogFactory.getFrontEndLog(NAME);

	/**
	 * Null until init runs; the container calls init before any doFilter, which relies on both
	 * lists being filled.
	 */
	private ArrayList<String> params = null;
	private ArrayList<String> values = null;

	public void doFilter(ServletRequest request, ServletResponse response,FilterChain chain) throws IOException, ServletException {
		HttpServletRequest wrapperRequest = (HttpServletRequest) request;
		HttpServletResponse wrapperResponse = (HttpServletResponse) response;
		for(int i=0; i<params.size(); i++){
			// The match is case-insensitive. For init parameters encoding=UTF-8 and
			// X-Frame-Options=DENY, the request is decoded as UTF-8 and the response gets the
			// header X-Frame-Options: DENY.
			if(params.get(i).equalsIgnoreCase("encoding")){
				wrapperRequest.setCharacterEncoding(values.get(i));
				logger.debug("encoding: " + values.get(i));
			} else {
				wrapperResponse.addHeader(params.get(i), values.get(i));
				logger.debug("cabecera: " + params.get(i) + " | valor: " + values.get(i));
			}
		}
		// The loop runs before the chain so that the encoding is set before anything reads the
		// request, and the headers before the response can be committed.
		chain.doFilter(request, response);
	}

	public void destroy() {
		logger.info("destroy");
	}

	@SuppressWarnings("rawtypes")
	public void init(FilterConfig config) throws ServletException {
		params = new ArrayList<String>();
		values = new ArrayList<String>();
		   Enumeration allParameters = config.getInitParameterNames();
           while (allParameters.hasMoreElements()) {
               String item = (String)allParameters.nextElement();
               String itemValue = config.getInitParameter(item);
               params.add(item);
               values.add(itemValue);
               logger.info("parametro: " + item + " | valor: " + itemValue);
           }
		logger.info("init");
	 }
}
