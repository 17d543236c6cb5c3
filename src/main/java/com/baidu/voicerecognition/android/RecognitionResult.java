/*
 * Plain mutable holder pairing one chosen text with a list of candidate strings.
 */
package com.baidu.voicerecognition.android;

import java.util.ArrayList;

class RecognitionResult {
  /**
   * Both fields are public and stay null until a caller assigns them.
   */
  public String bestText;
  public ArrayList<String> candidates;
}
