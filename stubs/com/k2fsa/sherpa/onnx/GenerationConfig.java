// Stand-in for sherpa-onnx (com.k2fsa.sherpa.onnx), whose native speech engine cannot be had here.
package com.k2fsa.sherpa.onnx;

import java.util.Map;

public class GenerationConfig {
    private int sid;
    private float speed;
    private int numSteps;
    private float[] referenceAudio;
    private int referenceSampleRate;
    private String referenceText;
    private Map<String,String> extra;

    public void setSid(int sid) { this.sid = sid; }
    public void setSpeed(float speed) { this.speed = speed; }
    public void setNumSteps(int numSteps) { this.numSteps = numSteps; }
    public void setReferenceAudio(float[] referenceAudio) { this.referenceAudio = referenceAudio; }
    public void setReferenceSampleRate(int referenceSampleRate) { this.referenceSampleRate = referenceSampleRate; }
    public void setReferenceText(String referenceText) { this.referenceText = referenceText; }
    public void setExtra(Map<String,String> extra) { this.extra = extra; }
}
