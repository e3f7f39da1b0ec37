/*
 * Builds a ConfigModel from a Context, a String and an int. All three are fetched from the stored
 * providers on each get() call, so every call builds a new ConfigModel.
 */
package app.config;

import android.content.Context;

import q2.a_2;

import s0.b_2;

public final class ConfigFactory implements b_2<ConfigModel> {
  private final a_2<Context> contextProvider;
  private final a_2<String> nameProvider;
  private final a_2<Integer> intValueProvider;

  public ConfigFactory(a_2<Context> contextProvider, a_2<String> nameProvider, a_2<Integer> intValueProvider) {
    this.contextProvider = contextProvider;
    this.nameProvider = nameProvider;
    this.intValueProvider = intValueProvider;
  }

  /**
   * Only stores the three providers; nothing is fetched until get().
   */
  public static ConfigFactory create(a_2<Context> contextProvider, a_2<String> nameProvider, a_2<Integer> intValueProvider) {
    return new ConfigFactory(contextProvider, nameProvider, intValueProvider);
  }

  public static ConfigModel newInstance(Context context, String str, int intValue) {
    return new ConfigModel(context, str, intValue);
  }

  @Override
  public ConfigModel get() {
    // intValue() unboxes the Integer, so a null from intValueProvider throws a
    // NullPointerException.
    return newInstance(this.contextProvider.get(), this.nameProvider.get(), this.intValueProvider.get().intValue());
  }
}
