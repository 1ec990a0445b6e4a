/*
 * A no-op extension: start and stop do nothing, and every command call returns the string "False".
 */
package com.allatia;

public class BuildConfiguration implements NexusExtension {

  @Override
  public final void onStart(JNexusInterface nexus) {}

  @Override
  public final void onStop(JNexusInterface nexus) {}

  @Override
  public String CallExtension(Object caller, String command, String parameters) {
    return "False";
  }
}
