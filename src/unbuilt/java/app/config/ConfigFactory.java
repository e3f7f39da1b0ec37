package app.config;

import android.content.Context;

import q2.a_2;

import s0.b_2;

/**
 * Builds a new ConfigModel on every get(), reading all three providers each time. A null from the
 * Integer provider throws when it is unboxed.
 */
public final class ConfigFactory implements b_2<ConfigModel> {
  private final a_2<Context> contextProvider;
  private final a_2<String> nameProvider;
  private final a_2<Integer> newInstance;

  public ConfigFactory(a_2<Context> provider, a_2<String> provider2, a_2<Integer> provider3) {
    this.contextProvider = provider;
    this.nameProvider = provider2;
    this.newInstance = provider3;
  }

  public static ConfigFactory create(a_2<Context> provider, a_2<String> provider2, a_2<Integer> provider3) {
    return new ConfigFactory(provider, provider2, provider3);
  }

  public static ConfigModel newInstance(Context context, String str, int intValue) {
    return new ConfigModel(context, str, intValue);
  }

  @Override
  public ConfigModel get() {
    return newInstance(this.contextProvider.get(), this.nameProvider.get(), this.newInstance.get().intValue());
  }
}
