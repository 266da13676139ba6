/*
 * Wraps the entity in a GzipDecompressingEntity when its Content-Encoding lists gzip, so later
 * reads of the entity give plain bytes. Other encodings and responses with no body pass through
 * unchanged.
 */
package com.fentenix.fastpay.http;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.client.entity.GzipDecompressingEntity;
import org.apache.http.protocol.HttpContext;

/**
 * gzip 压缩的应答在读取时解压
 */
final class ClientResponseInterceptor implements HttpResponseInterceptor {

	ClientResponseInterceptor(AsyncRequestClient client) {
	}

	@Override
	public void process(HttpResponse response, HttpContext context) {
		HttpEntity entity = response.getEntity();
		Header encoding = entity == null ? null : entity.getContentEncoding();
		if (encoding == null) {
			return;
		}
		// Example: "deflate, gzip" matches on its second element, and the name check ignores case.
		for (HeaderElement element : encoding.getElements()) {
			if ("gzip".equalsIgnoreCase(element.getName())) {
				response.setEntity(new GzipDecompressingEntity(entity));
				return;
			}
		}
	}
}
