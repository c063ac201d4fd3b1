// Stand-in for the publisher's SDK: the answer of its logger.
package com.syvitia.sdk.log.listener;

import com.syvitia.sdk.error.IGGError;

public interface LoggerListener {
	void onFinished(IGGError error);
}
