package com.dw.communication;

public final class LanguageSettings{
  public final long maxLength; public final String sourceLanguage; public final String targetLanguage;
  public final String hint; public final String placeholder;

  /**
   * A negative maxLength becomes 0. Languages default through MainActivity.displayNameOrText to Auto and English,
   * and hint and placeholder to empty strings.
   */
  public LanguageSettings(long maxLength,String sourceLanguage,String targetLanguage,
  String hint,String placeholder){
    this.maxLength=Math.max(0,maxLength);
    this.sourceLanguage=MainActivity.displayNameOrText(sourceLanguage,"Auto");
    this.targetLanguage=MainActivity.displayNameOrText(targetLanguage,"English");
    this.hint=MainActivity.displayNameOrText(hint,"");
    this.placeholder=MainActivity.displayNameOrText(placeholder,"");
  }
}
