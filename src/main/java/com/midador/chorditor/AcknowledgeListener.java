package com.midador.chorditor;

import billing.AcknowledgeResponseListener;

public final class AcknowledgeListener implements AcknowledgeResponseListener {
}
