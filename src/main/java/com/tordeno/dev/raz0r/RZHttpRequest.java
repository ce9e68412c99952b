/*
 * Builds and runs HTTP requests for native code. allocate creates an opaque request object, the
 * static setters add body, headers, user agent and PEM certificates through that Object handle,
 * and execute sends it on a new thread. Setters should finish before execute, since the worker
 * reads the headers, body and certificate list with no locking. The worker opens the connection
 * and, when certificates were added, installs a trust store built from them alone. It writes any
 * POST body, reads the whole response, and hands status, content type and bytes to the native
 * HttpRequestResult callback, with status 0 and null data when an exception is caught.
 */
package com.tordeno.dev.raz0r;

import android.app.Activity;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

public class RZHttpRequest
{

    /**
     * When true, every debug message is logged even if the caller passed UseLog false.
     */
    private static boolean ForceDebugLog = false;
	/**
	 * Gates only the hex dump of response bodies in execute; request bodies are dumped whenever
	 * logging is on.
	 */
	private static boolean DebugLogHexDump = false;
	private static String DebugLogTag = "RZHttpRequest";
	
	/**
	 * String.format runs only when logging is on, so disabled logging costs no formatting.
	 */
	private static void DebugRequestLog(boolean UseLog, String fmt, Object... args)
	{
		if(UseLog || ForceDebugLog)
			Log.d(DebugLogTag, String.format(fmt, args));
	}
	
	private static void DebugRequestLog(boolean UseLog, String message)
	{
		// Passing the message as a %s argument keeps percent signs in it, such as those in URLs or
		// bodies, from being read as format codes.
		DebugRequestLog(UseLog, "%s", message);
	}

	/**
	 * Method codes shared with native callers; allocate accepts only 1 to 3, so 0 and the NEW
	 * variants yield null there even though the constructor maps them.
	 */
	private static final int HTTP_INVALID_METHOD = 0;
	private static final int HTTP_GET = 1;
	private static final int HTTP_POST = 2;
	private static final int HTTP_DELETE = 3;
	private static final int HTTP_NEW_GET = 4;
	private static final int HTTP_NEW_POST = 5;
	
	/**
	 * With ToLog the stack trace is captured into a string and written to logcat at error level;
	 * otherwise printStackTrace sends it to standard error.
	 */
	private static void ReportException(Exception e, boolean ToLog)
	{
		if(ToLog)
		{
			StringWriter writer = new StringWriter();
			PrintWriter printWriter = new PrintWriter(writer);
			e.printStackTrace(printWriter);
			Log.e(DebugLogTag, "Exception");
			Log.e(DebugLogTag, writer.toString());
		}
		else
		{
			e.printStackTrace();
		}
	}
	
	
    // Logs bytes[] as a hex dump, one line per 16 bytes.
    private static void DebugHexDump(boolean UseLog, byte[] bytes, String LinePrefix) {
        char[] hexArray = "0123456789abcdef".toCharArray();

        int n = 0;
        while(n < bytes.length)
        {
            StringBuffer DumpLine = new StringBuffer(64);

            DumpLine.append(LinePrefix);
            // The offset is left-padded with zeros to 8 hex digits, so offset 16 prints as
            // 00000010.
            String Offset = Integer.toHexString(n);
            for(int t=Offset.length(); t<8; t++)
            {
                DumpLine.append("0");
            }
            DumpLine.append(Offset);
            DumpLine.append(":");

            int count;

            //  Up to 16 characters can be displayed per line.
            for(count=0; count<16; count++)
            {
                if((n+count) >= bytes.length)
                    break;

                // Bytes are signed, so 0xC8 arrives as -56; masking with 0xF0 and 0xF still yields
                // the nibbles 'c' and '8'.
                int v = bytes[n+count];
                // A space precedes every even-indexed byte, grouping the hex in pairs such as "
                // 4142 4344".
                if(count%2 == 0) {DumpLine.append(" ");}
                DumpLine.append(hexArray[(v&0xF0)>>>4]);
                DumpLine.append(hexArray[v&0xF]);
                }

                DumpLine.append("  ");
                // Pad a short last line so the text column lines up
                int custom_offset = n + 16;
                // Each missing byte would have taken two hex digits plus a group space every
                // second byte; for 10 bytes, 6 are missing and 6*2+3 = 15 spaces are added, the
                // width of three " xxxx" groups.
                if (custom_offset > bytes.length) {
                    int remainder_bytes = custom_offset - bytes.length;
                    for (int t = 0; t < remainder_bytes; t++) {
                        DumpLine.append("  ");
                        if (t % 2 == 1) {
                            DumpLine.append(" ");
                        }
                    }
                }

                for (count = 0; count < 16; count++) {
                    if ((n + count) >= bytes.length)
                        break;

                    int v = bytes[n + count];
                    char c = (char) v;

                    // Bytes 0x80 and above are negative here, so they fall under v < 32 and print
                    // as a dot too.
                    if ((v < 32) || (v >= 127)) {
                        DumpLine.append(".");
                    } else {
                        DumpLine.append(String.valueOf(c));
                    }
                }

                DumpLine.append("\n");
                DebugRequestLog(UseLog, DumpLine.toString());
                // count ends as the number of bytes shown on this line, 16 or what remained, so
                // the loop stops exactly at the array's end.
                n += count;
            }

        }
	


	/**
	 * Holds one request's URL, method, headers, body and certificates; instances go to native code
	 * as an opaque Object and come back through the static setters.
	 */
	private static class RZHttpRequestInfo
	{
		private URL m_url;
		private Map<String, String> m_headers;
		private Vector<String> m_sslCertificates;
		private String m_HttpMethod = "GET";
		private String m_httpBody;
        private byte[] m_httpBodyBytes;
		
		/**
		 * A malformed URL throws here, which allocate turns into a null result; unknown method
		 * codes keep the field's GET default.
		 */
		public RZHttpRequestInfo(int httpMethod, String url) throws MalformedURLException
		{
			m_url = new URL(url);
			m_headers = new HashMap<String, String>();
			m_sslCertificates = new Vector<String>();
			m_httpBody = "";
            m_httpBodyBytes = null;
			
			switch(httpMethod)
			{
            case HTTP_INVALID_METHOD:
                m_HttpMethod = "GET";
                break;
            case HTTP_NEW_GET:
            case HTTP_GET:
                m_HttpMethod = "GET";
				break;
            case HTTP_NEW_POST:
            case HTTP_POST:
                m_HttpMethod = "POST";
				break;
			case HTTP_DELETE:
				m_HttpMethod = "DELETE";
				break;
			default:
				break;
			}
		}

		public boolean addHeader(String headerName, String headerValue)
		{
			// The first value for a name wins; a later add under the same exact-case name is
			// refused with false.
			if(m_headers.containsKey(headerName))
				return false;
			
			m_headers.put(headerName, headerValue);
			
			return true;
		}
		
		public boolean addSSLCertificate(String cert)
		{
			m_sslCertificates.add(cert);
			
			return true;
		}
		
		public boolean setBody(String httpBody)
		{
			// Only one string body may be set, and a Content-type header added earlier blocks it
			// too; m_httpBodyBytes is not checked, so bytes set first can be followed by a string
			// body, and execute then writes the string before the bytes.
			if(m_httpBody.length() > 0 || m_headers.containsKey("Content-type"))
			{
				return false;
			}
			
			try
			{
				m_httpBody = httpBody;
				// Form encoding is forced as content type, and since addHeader keeps the first
				// value a caller cannot replace it afterwards.
				addHeader("Content-type", "application/x-www-form-urlencoded");
			}
			catch (Exception e)
			{
				ReportException(e, true);
				
				return false;
			}
			
			return true;
		}
        
        public boolean setBodyBytes(byte[] httpBodyBytes)
        {
        	// A successful setBody always adds Content-type, so after it this refuses; unlike
        	// setBody, no content type is added here.
        	if(httpBodyBytes == null || m_httpBodyBytes != null || m_httpBody.length() > 0 || m_headers.containsKey("Content-type"))
			{
				return false;
			}
			
			// The array is cloned, so later changes by the caller don't alter what is sent.
			m_httpBodyBytes = httpBodyBytes.clone();

			return true;
        }
		
		public String getRequestMethod()
		{
			return m_HttpMethod;
		}
		
		public URL getURL()
		{
			return m_url;
		}
		
		public Map<String, String> getHeaders()
		{
			return m_headers;
		}

		public String getBody()
		{
			return m_httpBody;
		}
        
        public byte[] getBodyBytes()
        {
            return m_httpBodyBytes;
        }
		
		public Vector<String> getSslCertificates()
		{
			return m_sslCertificates;
		}
	}
	
	/**
	 * Returns null for method codes other than GET, POST and DELETE, or when the URL is malformed.
	 */
	public static Object allocate(int httpMethod, String url)
	{

		RZHttpRequestInfo rtn = null;
		if(httpMethod == HTTP_GET || httpMethod == HTTP_POST || httpMethod == HTTP_DELETE)
		{
			try
			{
				rtn = new RZHttpRequestInfo(httpMethod, url);
			}
			catch (Exception e)
			{
				ReportException(e, true);
			}
		}
		return rtn;
	}
	
	/**
	 * Each static setter returns false for a handle that isn't a request object, including null,
	 * since instanceof is false for null.
	 */
	public static boolean setBody(Object httpRequestPtr, String postBody)
	{
		if(httpRequestPtr instanceof RZHttpRequestInfo)
		{
			RZHttpRequestInfo httpRequestInfo = (RZHttpRequestInfo)(httpRequestPtr);
			if(!httpRequestInfo.setBody(postBody))
				return false;
		}
		else
			return false;
		
		return true;
	}
    
    public static boolean setBodyBytes(Object httpRequestPtr, byte[] postBody)
    {
        if(httpRequestPtr instanceof RZHttpRequestInfo)
        {
            RZHttpRequestInfo httpRequestInfo = (RZHttpRequestInfo)(httpRequestPtr);
            if(!httpRequestInfo.setBodyBytes(postBody))
                return false;
        }
        else
            return false;
        
        return true;
    }
	
	public static boolean setUserAgent(Object httpRequestPtr, String userAgent)
	{
      	// A null userAgent throws NullPointerException here, before the handle is checked.
      	if(userAgent.length() == 0)
      	{
      	    return false;
      	}
      	
      	if(httpRequestPtr instanceof RZHttpRequestInfo)
		{
			RZHttpRequestInfo httpRequestInfo = (RZHttpRequestInfo)(httpRequestPtr);
			// User-Agent goes in as an ordinary header, so this fails when that header was already
			// added.
			if(!httpRequestInfo.addHeader("User-Agent", userAgent))
				return false;
		}
		else
			return false;
		
		return true;
	}
	
	public static boolean addHeader(Object httpRequestPtr, String headerName, String headerValue)
	{
	    if(headerName.length() == 0)
	    {
	        return false;
	    }
	    
	    if(headerValue.length() == 0)
	    {
	        return false;
	    }
	    
	    if(httpRequestPtr instanceof RZHttpRequestInfo)
		{
			RZHttpRequestInfo httpRequestInfo = (RZHttpRequestInfo)(httpRequestPtr);
			if(!httpRequestInfo.addHeader(headerName, headerValue))
				return false;
		}
		else
			return false;
		
		return true;
	}

	public static boolean addSSLCertificate(Object httpRequestPtr, String cert)
	{
		if(cert.length() == 0)
		{
	        return false;
	    }
		
	    if(httpRequestPtr instanceof RZHttpRequestInfo)
		{
			RZHttpRequestInfo httpRequestInfo = (RZHttpRequestInfo)(httpRequestPtr);
			httpRequestInfo.addSSLCertificate(cert);
		}
		else
			return false;
		
		return true;
	}

    /**
     * Returns true as soon as the worker thread starts; the outcome arrives later through
     * HttpRequestResult keyed by theRZHttpRequestObject. If the handle isn't a request object, the
     * thread ends without any callback.
     */
    public static boolean execute(final Activity theActivity, final Object httpRequestPtr, final long theRZHttpRequestObject, final boolean UseLog, final boolean ValidateSSLHost)
    {
        Thread t = new Thread(new Runnable()
        {
            public void run()
            {
                if(httpRequestPtr instanceof RZHttpRequestInfo)
                {
                    try
                    {
                        RZHttpRequestInfo httpRequestInfo = (RZHttpRequestInfo)(httpRequestPtr);
						
                        HttpURLConnection urlConnection = (HttpURLConnection)httpRequestInfo.getURL().openConnection();
						
                        // Connecting gives up after 5000 ms with an exception, which the catch
                        // below reports as status 0.
                        urlConnection.setConnectTimeout(5000);
						
						// If HTTPS (SSL)
						if(urlConnection instanceof HttpsURLConnection)
						{
                            DebugRequestLog(UseLog, "HTTPS (SSL)");
                            HttpsURLConnection HttpsUrlConnection = (HttpsURLConnection)(urlConnection);
                            // Both branches check the certificate against the hostname with the
                            // platform's default verifier, so ValidateSSLHost only changes which
                            // message is logged.
                            HostnameVerifier SSLHostnameVerifier = new HostnameVerifier()
							{
								
								@Override
								public boolean verify(String hostname,
													  SSLSession session) {
									boolean rv;
                                    DebugRequestLog(UseLog, "Hostname: '%s' CertHostname :'%s' Protocol: '%s'", hostname, session.getPeerHost(), session.getProtocol());
									if(ValidateSSLHost)
                                    {
                                            HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
                                            rv = hostnameVerifier.verify(hostname, session);
                                            if(rv)
                                            {
                                                DebugRequestLog(UseLog, "Hostnames match");
                                            } else
                                            {
                                                DebugRequestLog(UseLog, "ERROR: Hostnames differ");
                                            }
                                    }
									else
									{
										// A certificate for another host is refused all the same
										DebugRequestLog(UseLog, "=> Hostname check not asked for, checked anyway");
										rv = HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
									}
									return rv;
								}
							};
							
							HttpsUrlConnection.setHostnameVerifier(SSLHostnameVerifier);
							
							if(httpRequestInfo.getSslCertificates().size() > 0)
							{
                                DebugRequestLog(UseLog, "%d certificates to register", httpRequestInfo.getSslCertificates().size());
								// Runs only when certificates were added; otherwise the platform's
								// default trust applies.
								CertificateFactory cf = CertificateFactory.getInstance("X.509");
								// Create a KeyStore containing our trusted CAs
								String keyStoreType = KeyStore.getDefaultType();
								KeyStore keyStore = KeyStore.getInstance(keyStoreType);
								// Loading with null creates an empty store, so the factory below
								// trusts only the certificates added here and not the system CAs.
								keyStore.load(null, null);								
								
								int count = 0;
								
								Iterator<String> it = httpRequestInfo.getSslCertificates().iterator();
								while(it.hasNext())
								{
								    String caString = it.next();

								    // PEM text loses its newlines and BEGIN/END lines before
								    // Base64 decoding; a decode error throws here, outside the
								    // inner try, and ends the whole request with status 0.
								    InputStream caInputStream = new ByteArrayInputStream(Base64.decode(caString.replaceAll("\n", "").replaceAll("-----BEGIN CERTIFICATE-----", "").replaceAll("-----END CERTIFICATE-----", ""), Base64.DEFAULT));
                                    
									try
									{
										Certificate ca = cf.generateCertificate(caInputStream);

                                        DebugRequestLog(UseLog, "  Registering ca" + (count+1) + ": " + ((X509Certificate) ca).getSubjectDN());
										
										// Aliases run ca1, ca2 and so on; a certificate that fails
										// to parse is logged and skipped without using up a
										// number.
										keyStore.setCertificateEntry("ca" + ++count, ca);
									}
									catch(Exception e)
									{
                                        DebugRequestLog(UseLog, "  Failed to register certificate:\n%s", caString);
									}
								}
								
								// Create a TrustManager that trusts the CAs in our KeyStore
								String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
								TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
								tmf.init(keyStore);

								// Create an SSLContext that uses our TrustManager
								SSLContext context = SSLContext.getInstance("TLS");
								context.init(null, tmf.getTrustManagers(), new SecureRandom());
								
								// The socket factory is set on this connection only.
								HttpsUrlConnection.setSSLSocketFactory(context.getSocketFactory());

                                DebugRequestLog(UseLog, "%d certificate(s) registered.", count);
							}
						}
                        else
                        {
                            // Not SSL/HTTPS
                            DebugRequestLog(UseLog, "HTTP (not SSL)");
                        }
						
                        // setRequestMethod throws once the connection is open, so it precedes the
                        // body write and getResponseCode.
                        urlConnection.setRequestMethod(httpRequestInfo.getRequestMethod());
						
						Set<Map.Entry<String, String>> headerSet = httpRequestInfo.getHeaders().entrySet();
						
						Iterator<Map.Entry<String, String>> it = headerSet.iterator();
						
						while(it.hasNext())
						{
						    Map.Entry<String, String> header = it.next();
						    
						    urlConnection.setRequestProperty(header.getKey(), header.getValue());
						}
						
                        DebugRequestLog(UseLog, "Sent " + urlConnection.getRequestMethod() + " => " + urlConnection.getURL().toString());

                        // Log headers
                        DebugRequestLog(UseLog, "  Headers:");
                        {
                            Map<String, List<String>> headers = urlConnection.getRequestProperties();
                            for (Map.Entry<String, List<String>> header : headers.entrySet()) {
                                Iterator<String> itVals = header.getValue().iterator();
                                String valueString = "";
                                while (itVals.hasNext()) {
                                    // Multiple values are joined with no separator; this string is
                                    // only logged.
                                    valueString += itVals.next();
                                }

                                DebugRequestLog(UseLog, "    " + header.getKey() + ": " + valueString);
                            }
                        }

                        // The identity comparison matches because m_HttpMethod only ever holds the
                        // literals set in the constructor; no code path yields PUT, so only POST
                        // requests send a body.
                        if ((httpRequestInfo.getRequestMethod() == "POST") || (httpRequestInfo.getRequestMethod() == "PUT"))
                        {
                            // Log Body
                            if(httpRequestInfo.getBody().length() > 0)
                            {
                                DebugRequestLog(UseLog, "  Data: %s", httpRequestInfo.getBody());
                            }

                            // Log Bytes
                            if(httpRequestInfo.getBodyBytes() != null) {
                                DebugRequestLog(UseLog, "  Data:");
                                DebugHexDump(UseLog, httpRequestInfo.getBodyBytes(), "    ");
                            }

                            // Now post the data
                            urlConnection.setDoOutput(true);
                            // setDoOutput must come before getOutputStream, which opens the
                            // connection and sends the headers.
                            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                            if(httpRequestInfo.getBody().length() > 0) {
                                // writeBytes keeps only the low 8 bits of each char, so non-ASCII
                                // characters in the string body lose their high byte.
                                wr.writeBytes(httpRequestInfo.getBody());
                            }
                            if(httpRequestInfo.getBodyBytes() != null) {
                                wr.write(httpRequestInfo.getBodyBytes(), 0, httpRequestInfo.getBodyBytes().length);
                            }
                            wr.flush();
                            wr.close();
                        }

						// Blocks until the status line arrives, sending the request first if no
						// body was written.
						int http_return_status = urlConnection.getResponseCode();

                        InputStream is = null;
                        // For statuses of 400 and above getInputStream throws, so the error stream
                        // is read; it can be null, which the loop's check turns into an empty
                        // array.
                        if(http_return_status < 400)
                            is = urlConnection.getInputStream();
                        else
                            is = urlConnection.getErrorStream();

                        byte[] bytes = new byte[1024];
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
						int bytesRead;
						while (is != null && (bytesRead = is.read(bytes)) != -1) 
						{
						    baos.write(bytes, 0, bytesRead);
						}
						baos.close();
						
						final byte[] byteArray = baos.toByteArray();
						String contentType = "";
						
						// Content type is passed only for statuses below 400; error responses
						// report an empty string.
						if(http_return_status < 400)
                            contentType = urlConnection.getContentType();
                        
                        urlConnection.disconnect();

                        // Log Response Details
                        if(UseLog || ForceDebugLog)
                        {
                            DebugRequestLog(UseLog, "Received => " + urlConnection.getURL().toString());
                            DebugRequestLog(UseLog, "   Http Status: " + http_return_status);
                            // getContentLength gives -1 when the response carried no length
                            // header.
                            DebugRequestLog(UseLog, "   Byte Count: " + urlConnection.getContentLength());
                            DebugRequestLog(UseLog, "   Type: " + contentType);
                            DebugRequestLog(UseLog, "   Encoding: " + urlConnection.getContentEncoding());

                            DebugRequestLog(UseLog, "   Headers:");
                            Map<String, List<String>> headers = urlConnection.getHeaderFields();
                            for(Map.Entry<String, List<String>> entry : headers.entrySet())
                            {
                                String headerKey = entry.getKey();
                                Iterator<String> itVals = entry.getValue().iterator();
                                String valueString = "";
                                while(itVals.hasNext())
                                {
                                    valueString += itVals.next();
                                }

                                DebugRequestLog(UseLog, "     " + headerKey + ": " + valueString);
                            }

                            // Log response data if responsedata
                            if(DebugLogHexDump && (byteArray.length > 0)) {
                                String responseType = urlConnection.getContentType();
                                if (responseType.contains("text/") || responseType.startsWith("application/json") || responseType.startsWith("application/xml") || responseType.startsWith("application/xhtml+xml"))
                                {
                                    // Text and binary responses are dumped alike
                                }
                                DebugRequestLog(UseLog, "   Data Hex Dump:");
                                DebugHexDump(UseLog, byteArray, "     ");
                            }
                        }
						
                        // Propagate result / Response Data
                        HttpRequestResult(theRZHttpRequestObject, http_return_status, contentType, byteArray, byteArray.length);

                        return;
                    }
                    catch (Exception e)
                    {
                        ReportException(e, UseLog);
                        // After a caught exception native code still gets a callback, with status
                        // 0, empty type, null data and count 0, which no HTTP response produces.
                        HttpRequestResult(theRZHttpRequestObject, 0, "", null, 0);
                    }
                }
            }
        });
        
        t.start();
        return true;
    }

    /**
     * Implemented in native code; it is called on the worker thread, not the UI thread.
     */
    public static final native void HttpRequestResult(long theRZHttpRequestObject, int http_status, String mimeType, byte[] response, int count);
}
