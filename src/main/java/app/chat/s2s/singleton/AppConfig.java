/*
 * Holds the app configuration as one lazily created instance, parsed by Gson from the JSON saved
 * in SharedPreference. getInstance parses the stored JSON on its first call, and setInstance
 * replaces the instance from a new JSON string. Both paths copy a non-empty
 * config.app_base.base_url into Constants.SERVERIPADDRESS, so that constant follows the configured
 * server once either has run. The nested beans mirror the JSON nesting: android target and min
 * versions, show flags for two ad types, and app_base URLs plus the admin ids that BlockUserList
 * and UserChatLists consult.
 */
package app.chat.s2s.singleton;

import android.text.TextUtils;

import app.chat.s2s.Constants;
import app.chat.s2s.SharedPreference;

import com.google.gson.Gson;

import java.util.List;

public class AppConfig {
    /**
     * Null until getInstance or setInstance first assigns it.
     */
    private static AppConfig instance;

    // Field names match the JSON keys read by Gson
    private String app_2;
    private SupportedVersionBean supported_version;
    private ConfigBean config;

    public static AppConfig getInstance() {
        if (AppConfig.instance == null) {
            // Gson returns null for null or empty JSON, so with nothing stored this returns null
            // and the instance stays null; the next call tries to parse again.
            AppConfig.instance = new Gson().fromJson(SharedPreference.app_config(), AppConfig.class);
            // The NullPointerException thrown when parsing gave null, or when config or app_base
            // is absent, is swallowed here, and SERVERIPADDRESS keeps its earlier value.
            try {
                if (!TextUtils.isEmpty(AppConfig.instance.getConfig().getApp_base().getBase_url()))
                    Constants.SERVERIPADDRESS = AppConfig.instance.getConfig().getApp_base().getBase_url();
            } catch (Exception ignored) {
            }
        }
        return AppConfig.instance;
    }

    /**
     * Replaces the instance even when the string parses to null. The JSON is not written to
     * SharedPreference here, so getInstance on a fresh process reads only what was saved there.
     */
    public static void setInstance(String jsonString) {
        AppConfig.instance = new Gson().fromJson(jsonString, AppConfig.class);
        try {
            if (!TextUtils.isEmpty(AppConfig.instance.getConfig().getApp_base().getBase_url()))
                Constants.SERVERIPADDRESS = AppConfig.instance.getConfig().getApp_base().getBase_url();
        } catch (Exception ignored) {
        }
    }

    /**
     * Exposed as getApp and setApp but backed by app_2, the key that Gson fills.
     */
    public String getApp() {
        return app_2;
    }

    public void setApp(String app) {
        this.app_2 = app;
    }

    public SupportedVersionBean getSupported_version() {
        return supported_version;
    }

    public void setSupported_version(SupportedVersionBean supported_version) {
        this.supported_version = supported_version;
    }

    public ConfigBean getConfig() {
        return config;
    }

    public void setConfig(ConfigBean config) {
        this.config = config;
    }

    public static class SupportedVersionBean {
        private AndroidBean android;

        public AndroidBean getAndroid() {
            return android;
        }

        public void setAndroid(AndroidBean android) {
            this.android = android;
        }

        public static class AndroidBean {
            /**
             * Both ints stay 0 when the JSON omits them.
             */
            private int target;
            private int min;

            public int getTarget() {
                return target;
            }

            public void setTarget(int target) {
                this.target = target;
            }

            public int getMin() {
                return min;
            }

            public void setMin(int min) {
                this.min = min;
            }
        }
    }

    public static class ConfigBean {
        private FeaturesBean features;
        private AppBaseBean app_base;

        public AppBaseBean getApp_base() {
            return app_base;
        }

        public void setApp_base(AppBaseBean app_base) {
            this.app_base = app_base;
        }

        public FeaturesBean getFeatures() {
            return features;
        }

        public void setFeatures(FeaturesBean features) {
            this.features = features;
        }

        public static class FeaturesBean {
            /**
             * An ad object missing from the JSON leaves its field null, so a chained call to
             * isShow needs a null guard.
             */
            private InterstitialAdBean InterstitialAd;
            private BannerAdBean BannerAd;

            public InterstitialAdBean getInterstitialAd() {
                return InterstitialAd;
            }

            public void setInterstitialAd(InterstitialAdBean InterstitialAd) {
                this.InterstitialAd = InterstitialAd;
            }

            public BannerAdBean getBannerAd() {
                return BannerAd;
            }

            public void setBannerAd(BannerAdBean BannerAd) {
                this.BannerAd = BannerAd;
            }

            public static class InterstitialAdBean {
                /**
                 * Defaults to false when the key is absent.
                 */
                private boolean show;

                public boolean isShow() {
                    return show;
                }

                public void setShow(boolean show) {
                    this.show = show;
                }
            }

            public static class BannerAdBean {
                private boolean show;

                public boolean isShow() {
                    return show;
                }

                public void setShow(boolean show) {
                    this.show = show;
                }
            }
        }

        public static class AppBaseBean {
            private String ipstack_url;
            private String base_url;
            /**
             * Null when the JSON has no admin_ids; both readers check for null before they
             * iterate.
             */
            private List<String> admin_ids;

            public String getBase_url() {
                return base_url;
            }

            public void setBase_url(String base_url) {
                this.base_url = base_url;
            }

            public String getIpstack_url() {
                return ipstack_url;
            }

            public void setIpstack_url(String ipstack_url) {
                this.ipstack_url = ipstack_url;
            }

            public List<String> getAdmin_ids() {
                return admin_ids;
            }

            public void setAdmin_ids(List<String> admin_ids) {
                this.admin_ids = admin_ids;
            }
        }
    }
}
