package org.dalralio.aca2.apprenovaciononline.firma.core.B64;

/**
 * Codificación Base64: la del núcleo, com.zaldevik.core.security.firma.util.Base64.
 */
public class Base64 extends com.zaldevik.core.security.firma.util.Base64 {
}
