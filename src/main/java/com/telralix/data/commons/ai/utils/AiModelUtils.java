/*
 * Tells weight files apart by the text after the last dot, compared case-insensitively against a
 * fixed extension set.
 */
package com.telralix.data.commons.ai.utils;

import java.util.Locale;
import java.util.Set;

/**
 * AI model helpers.
 */
public class AiModelUtils
{
  /**
   * Extensions of the weight files that machine-learning frameworks save models in.
   */
  private static final Set<String> WEIGHT_FILE_EXTENSIONS =
      Set.of("safetensors", "gguf", "ggml", "onnx", "pt", "pth", "ckpt", "h5", "keras", "tflite", "mlmodel");

  /**
   * For example, "model.GGUF" gives "gguf" and true, "README" has no dot and gives false, and
   * "archive." gives an empty extension and false.
   */
  public static boolean isKnownAiModelWeightFile(final String fileName) {
    final int dot = fileName.lastIndexOf('.');
    return dot >= 0 && WEIGHT_FILE_EXTENSIONS.contains(fileName.substring(dot + 1).toLowerCase(Locale.ROOT));
  }
}
