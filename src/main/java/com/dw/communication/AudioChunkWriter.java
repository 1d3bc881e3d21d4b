/*
 * Streams synthesized audio into an AudioTrack, passing each float sample array through an
 * AudioLevelFilter before a blocking write. Playback is held back until a prebuffer of chunkSize
 * samples is written; then finish() starts the track and posts the result callback. Each write
 * first checks that the owner's requestId still equals this writer's generation and that the owner
 * is open. The stopped and written counters are shared with the caller. complete() is called last
 * to flush the final audio and pad it with silence.
 */
package com.dw.communication;

import android.media.AudioTrack;

import com.k2fsa.sherpa.onnx.GeneratedAudio;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.jvm.functions.Function1;

public final class AudioChunkWriter implements Function1<float[],Integer>{
    public final AppStore owner;
    public final AudioTrack track;
    public final int generation;
    public final AudioLevelFilter processor=new AudioLevelFilter();
    public final int sampleRate;
    // Samples buffered before playback starts (220 ms).
    public final int chunkSize;
    /**
     * Becomes true once playback has started, and never returns to false; it doubles as the guard
     * that keeps finish() to one run.
     */
    public final AtomicBoolean stopped;
    public final AtomicInteger written;
    public final ResultListener callback;
    public final int totalChunks;

    public AudioChunkWriter(AppStore owner,int generation,AudioTrack track,int sampleRate,
    AtomicBoolean stopped,AtomicInteger written,ResultListener callback,
    int totalChunks){
      this.owner=owner;
      this.generation=generation; this.track=track; this.sampleRate=sampleRate;
      // At 22050 Hz this is 22050*220/1000 = 4851 samples; max(1,…) keeps the cap positive for
      // very low rates.
      chunkSize=Math.max(1,sampleRate*220/1000);
      this.stopped=stopped; this.written=written; this.callback=callback;
      this.totalChunks=totalChunks;
    }

    // Writes the final audio when nothing was streamed, pads with 80 ms of silence and starts playback.
    public void complete(GeneratedAudio chunk){
      // The final audio is written only when no streamed chunk was written, so audio that was
      // already streamed is not played twice.
      if(written.get()==0&&chunk!=null&&chunk.getSamples()!=null&&
      chunk.getSamples().length>0)processSamples(chunk.getSamples());
      // The silence pad is written only when audio exists, e.g. 1280 zero samples at 16000 Hz (80
      // ms).
      if(written.get()>0)writeSamples(new float[
      Math.max(1,sampleRate*80/1000)]);
      if(written.get()>0&&!stopped.get())finish();
    }

    @Override public Integer invoke(float[] samples){
      return processSamples(samples);
    }

    public Integer processSamples(float[]samples){
      // A stale generation or a closed owner yields 0, as does a failed write; 1 is returned for
      // empty input and for successful writes.
      if(generation!=owner.requestId.get()||owner.closed)return 0;
      if(samples==null||samples.length==0)return 1;
      return writeSamples(processor.filter(samples))?1:0;
    }

    public void finish(){
      // compareAndSet lets only the first caller, from writeSamples or complete, start the track
      // and post the callback.
      if(!stopped.compareAndSet(false,true))return;
      track.play(); if(callback!=null)
      owner.mainHandler.post(new DelayedTask(callback,totalChunks,0));
    }

    public boolean writeSamples(float[]samples){
      for(int offset=0;offset<samples.length;){
        if(generation!=owner.requestId.get()||owner.closed)return false;
        int count=samples.length-offset;
        if(!stopped.get()){
          // While prebuffering, each write is capped at the room left before chunkSize; at zero
          // room, finish() starts playback and the loop repeats without a cap.
          int permitted=chunkSize-written.get();
          if(permitted<=0){finish(); continue;} count=Math.min(count,permitted);
        }
        int result=track.write(samples,offset,count,AudioTrack.WRITE_BLOCKING);
        // A zero or negative write result aborts and reports false, leaving the remaining samples
        // unwritten.
        if(result<=0)return false;
        offset+=result; written.addAndGet(result);
        if(!stopped.get()&&written.get()>=chunkSize)finish();
      }
      return true;
    }
}
