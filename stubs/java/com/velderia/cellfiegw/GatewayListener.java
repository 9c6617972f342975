// Stand-in for the Cellfie payment gateway client (a billing service that can't be had): the listener its requests answer.
package com.velderia.cellfiegw;

import com.velderia.cellfiegw.proxy.HostMessage;

public interface GatewayListener {
    void msgResponse(Object message);

    void onFailure(HostMessage msgcode);
}
