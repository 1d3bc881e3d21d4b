/*
 * Immutable label bundle in which null text fields become empty strings, while the value and the
 * success code are passed through CommunicatorUtils.normalizeHandle.
 */
package com.dw.communication;

public final class LabelSet {public final String displayLabel; public final String labelDescription; public final String value; public final String labelHint; public final String labelNote; public final String successCode; public final String successTitle; public LabelSet(String label,String form,String credentialValue,String hint,String item,String code,String title){displayLabel=label==null?"":label; labelDescription=form==null?"":form; value=CommunicatorUtils.normalizeHandle(credentialValue); labelHint=hint==null?"":hint; labelNote=item==null?"":item; successCode=CommunicatorUtils.normalizeHandle(code); successTitle=title==null?"":title;} }
