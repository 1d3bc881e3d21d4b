package com.dw.communication;

public final class LanguageSettings{
  public final long maxLength; public final String sourceLanguage; public final String targetLanguage;
  public final String hint; public final String placeholder;

  /**
   * A negative maxLength becomes 0. Languages default through valueOrDefault to Auto and English,
   * and hint and placeholder to empty strings.
   */
  public LanguageSettings(long maxLength,String sourceLanguage,String targetLanguage,
  String hint,String placeholder){
    this.maxLength=Math.max(0,maxLength);
    this.sourceLanguage=StringUtil.valueOrDefault(sourceLanguage,"Auto");
    this.targetLanguage=StringUtil.valueOrDefault(targetLanguage,"English");
    this.hint=StringUtil.valueOrDefault(hint,"");
    this.placeholder=StringUtil.valueOrDefault(placeholder,"");
  }
}
