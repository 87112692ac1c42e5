package com.oblezo.ws.hostlynx.services.distribution.client.v4;

import com.oblezo.ws.hostlynx.services.distribution.client.base.BCodec;

/**
 * A codec as version 4 of the distribution service writes it in a codec list.
 */
public class Codec extends BCodec {
}
