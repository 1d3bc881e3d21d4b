/*
 * Resumes a segmented translation by calling the owner's translateSegments at the next index. All
 * other request data is passed along, including the same StringBuilder. Two flags are merged into
 * one privacy flag, and a token is chosen from url and key through
 * CommunicatorUtils.pickTranslationSetting.
 */
package com.dw.communication;

import java.util.ArrayList;

public final class PendingSendTask implements Runnable{
    public final TranslationEngine owner;
    public final ArrayList<String> items;
    public final int index;
    public final String title;
    public final String target;
    public final String text;
    public final StringBuilder builder;
    public final boolean flagO;
    public final boolean flagP;
    public final String url;
    public final String key;
    public final String model;
    public final boolean flagT;
    public final boolean flagU;
    public final String name;
    public final boolean flagW;
    public final TextResultListener callback;

    public PendingSendTask(TranslationEngine owner,ArrayList<String> items,int index,String title,
    String target,String text,StringBuilder builder,boolean flagO,boolean flagP,
    String url,String key,String model,boolean flagT,boolean flagU,String name,
    boolean flagW,TextResultListener callback){
      this.owner=owner;
      this.items=items; this.index=index; this.title=title; this.target=target;
      this.text=text; this.builder=builder; this.flagO=flagO; this.flagP=flagP;
      this.url=url; this.key=key; this.model=model; this.flagT=flagT;
      this.flagU=flagU; this.name=name; this.flagW=flagW; this.callback=callback;
    }

    @Override public void run(){
      // After segment 2 the next call starts at 3; privacy is on if either flagO or flagP is set.
      int next=index+1; boolean privacy=flagO||flagP;
      String token=CommunicatorUtils.pickTranslationSetting(url,key);
      owner.translateSegments(items,next,title,target,text,builder,privacy,
      token,model,flagT,flagU,name,flagW,callback);
    }
}
