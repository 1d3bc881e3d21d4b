/*
 * A Producer whose produce() returns the result of Conversation$sendMessageAsync$1.e() on each
 * call.
 */
package com.google.ai.edge.litertlm;

import producers.Producer;

public final class a_2 implements Producer {
    @Override // producers.Producer
    public final Object produce() {
        return Conversation$sendMessageAsync$1.e();
    }
}
