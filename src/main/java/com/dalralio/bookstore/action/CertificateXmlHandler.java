/*
 * Builds the request for the certificate API and parses its XML reply. It supplies the API name
 * and a body holding only magstr. While parsing, it creates a CertificateInfo for each arg element
 * and adds it straight to the owner's certificates list. Later end tags fill pid, pname and cerUrl
 * of that latest entry, and clear is called after every end tag.
 */
package com.dalralio.bookstore.action;

import org.xml.sax.Attributes;

import com.dalralio.bookstore.net.BaseRequest;
import com.dalralio.bookstore.model.ResponseData;

final class CertificateXmlHandler extends BaseRequest {

    /**
     * The entry for the arg element most recently opened; null until the first one.
     */
    private CertificateInfo currentCert;
    final CertificateDownloadAction owner;

    public CertificateXmlHandler(CertificateDownloadAction owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final ResponseData getResponse() {
        // Only the last certificate parsed, or null if none; the full list lives in the owner.
        return currentCert;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected final String buildQuery(final java.util.Map params) {
        final java.lang.StringBuffer bfr = new java.lang.StringBuffer();
        // Other keys in the map are ignored, and a missing magstr gives "magstr=null".
        bfr.append("magstr=" + (String) params.get("magstr"));
        return bfr.toString();
    } // end buildQuery()

    @Override
    public final String getApiName() {
        return "smartq.bookstore.requestMagazineCer.xml"; //$NON-NLS-1$
    }

    @Override
    public final void endElement(final String uri,
            final String localName, final String name) {
    	
        // A downloadcerurl, pid or pname tag before any arg tag meets a null currentCert and
        // throws, which the owner's catch block handles.
        if ("downloadcerurl".equals(localName)) { //$NON-NLS-1$
            this.currentCert.cerUrl = text.trim();
        } else if ("pid".equals(localName)) { //$NON-NLS-1$
            this.currentCert.pid = text.trim();
        } else if ("pname".equals(localName)) { //$NON-NLS-1$
            this.currentCert.pname = text.trim();
        }

        clear();
    }

    @Override
    public final void startElement(final String uri, final String localName,
            final String name, final Attributes attributes) {
    	
        if ("arg".equals(localName)) { //$NON-NLS-1$
            this.currentCert = new CertificateInfo(this.owner);
            this.owner.certificates.add(this.currentCert);
        } else if ("error".equals(localName)) { //$NON-NLS-1$
        	// Marks the current entry unsuccessful; the same null rule applies before the first
        	// arg.
        	currentCert.success = false;
        }
    }

}
