package com.allatia;

public class BuildConfiguration implements NexusExtension {

  @Override
  public final void onStart(JNexusInterface su) {}

  @Override
  public final void onStop(JNexusInterface su) {}

  @Override
  public String CallExtension(Object su, String s, String s1) {
    // Every command gets "False"; this extension handles no calls.
    return "False";
  }
}
