package registration;

import encoding.ValueEncoder;

/** Takes the encoder of each message type. */
public interface EncoderRegistrar {
    void register(Class type, ValueEncoder encoder);

    void register(Class type, encoders.EncoderRegistry encoder);
}
