/*
 * Sorts a flat list of devices into per-category lists and keeps an ordered list of the categories
 * that hold at least one bean. fromDevices asks DeviceConfig which category each model belongs to,
 * builds the matching bean with that bean's fromDevice factory, and passes it to an add method.
 * Each add method appends to its category's inner list and then registers that list object in
 * beans once. After the loop, placeholder beans are appended to most categories, so those
 * categories appear even when no device matched. Several category lists also offer getNames, which
 * collects the non-empty names of their beans.
 */
package com.xiaomi.smarthome.tv.core.bean;

import android.text.TextUtils;

import com.lanvirel.common.abstractdevice.AbstractDevice;
import com.xiaomi.smarthome.tv.core.config.DeviceConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DeviceListBean {
    /**
     * Holds category list objects such as routers or plugs, not device beans. Each entry appears
     * once, at the position where its category first received a bean.
     */
    List<Object> beans;
    /**
     * Each category list is created once in the constructor and never replaced, so the reference
     * stored in beans is the same list that later add calls grow.
     */
    RouterBeanList routers;
    AirPurifierBeanList airPurifiers;
    WaterPurifierBeanList waterPurifiers;
    YYCameraBeanList yyCameras;
    PlugBeanList plugs;
    YeelinkBeanList yeelinks;
    XiaobaiCameraBeanList xiaobaiCameras;
    XiaobaiCamera2BeanList xiaobaiCamera2s;
    XiaobaiCamera5BeanList xiaobaiCamera5s;
    MijiaCameraBeanList mijiaCameras;
    ChunmiCookerBeanList chunmiCookers;
    XiaofangCameraBeanList xiaofangCameras;
    WalkingPadBeanList walkingPads;

    public List<Object> getBeans() {
        return beans;
    }

    /**
     * Every category list must exist before any add method runs, because each add dereferences its
     * list. The list classes are inner (non-static) classes, so each one is tied to this instance.
     */
    public DeviceListBean() {
        beans = new ArrayList<>();
        routers = new RouterBeanList();
        airPurifiers = new AirPurifierBeanList();
        waterPurifiers = new WaterPurifierBeanList();
        yyCameras = new YYCameraBeanList();
        plugs = new PlugBeanList();
        yeelinks = new YeelinkBeanList();
        xiaobaiCameras = new XiaobaiCameraBeanList();
        xiaobaiCamera2s = new XiaobaiCamera2BeanList();
        xiaobaiCamera5s = new XiaobaiCamera5BeanList();
        mijiaCameras = new MijiaCameraBeanList();
        chunmiCookers = new ChunmiCookerBeanList();
        xiaofangCameras = new XiaofangCameraBeanList();
        walkingPads = new WalkingPadBeanList();
    }

    /**
     * Skips the append when beans already contains the object, so repeated adds of one category
     * keep its first position. For example, adding a plug, then a router, then another plug leaves
     * beans as [plugs, routers].
     */
    public void addBean(Object bean) {
        if (!beans.contains(bean)) {
            beans.add(bean);
        }
    }

    /**
     * Every add method follows the same two steps: append the device bean to its category list,
     * then register that list in beans. The first step has no duplicate check, so a bean added
     * twice appears twice in its category.
     */
    public void addRouter(RouterBean routerBean) {
        routers.beans.add(routerBean);
        addBean(routers);
    }

    public void addAirPurifier(AirPurifierBean bean) {
        airPurifiers.beans.add(bean);
        addBean(airPurifiers);
    }

    public void addWaterPurifier(WaterPurifierBean bean) {
        waterPurifiers.beans.add(bean);
        addBean(waterPurifiers);
    }

    public void addYYCamera(YYCameraBean bean) {
        yyCameras.beans.add(bean);
        addBean(yyCameras);
    }

    public void addPlug(PlugBean bean) {
        plugs.beans.add(bean);
        addBean(plugs);
    }

    public void addYeelink(YeelinkBean bean) {
        yeelinks.beans.add(bean);
        addBean(yeelinks);
    }

    public void addXiaoBaiCamera(XiaoBaiCameraBean bean) {
        xiaobaiCameras.beans.add(bean);
        addBean(xiaobaiCameras);
    }

    public void addXiaoBaiCamera2(XiaoBaiCamera2Bean bean) {
        xiaobaiCamera2s.beans.add(bean);
        addBean(xiaobaiCamera2s);
    }

    public void addXiaoBaiCamera5(XiaoBaiCamera5Bean bean) {
        xiaobaiCamera5s.beans.add(bean);
        addBean(xiaobaiCamera5s);
    }

    public void addMijiaCamera(MijiaCameraBean bean) {
        mijiaCameras.beans.add(bean);
        addBean(mijiaCameras);
    }

    public void addChunmiCooker(ChunmiCookerBean bean) {
        chunmiCookers.beans.add(bean);
        addBean(chunmiCookers);
    }

    public void addXiaofangCamera(XiaofangCameraBean bean) {
        xiaofangCameras.beans.add(bean);
        addBean(xiaofangCameras);
    }

    public void addWalkingPad(WalkingPadBean bean) {
        walkingPads.beans.add(bean);
        addBean(walkingPads);
    }

    /**
     * The devices list must not be null, because the loop iterates it directly. Categories are
     * tested in a fixed order and only the first predicate that matches is used, so a model
     * matching two predicates lands in the earlier category. Devices whose model matches none of
     * the predicates are dropped.
     */
    public static DeviceListBean fromDevices(List<AbstractDevice> devices) {
        DeviceListBean deviceListBean = new DeviceListBean();

        for (AbstractDevice device : devices) {
            String model = device.getDeviceModel();

            // A bean is added only when its factory returns non-null. A null entry in devices
            // would already have thrown at getDeviceModel above.
            if (DeviceConfig.isRouter(model)) {
                RouterBean bean = RouterBean.fromDevice(device);
                if (bean != null) {
                    deviceListBean.addRouter(bean);
                }
            } else if (DeviceConfig.isAirPurifier(model)) {
                AirPurifierBean bean = AirPurifierBean.fromDevice(device);
                if (bean != null) {
                    deviceListBean.addAirPurifier(bean);
                }
            } else if (DeviceConfig.isWaterPurifier(model)) {
                WaterPurifierBean bean = WaterPurifierBean.fromDevice(device);
                if (bean != null) {
                    deviceListBean.addWaterPurifier(bean);
                }
            } else if (DeviceConfig.isPlug(model)) {
                PlugBean bean = PlugBean.fromDevice(device);
                if (bean != null) {
                    deviceListBean.addPlug(bean);
                }
            } else if (DeviceConfig.isYYCamera(model)) {
                YYCameraBean bean = YYCameraBean.fromDevice(device);
                if (bean != null) {
                    deviceListBean.addYYCamera(bean);
                }
            } else if (DeviceConfig.isYeelink(model)) {
                YeelinkBean bean = YeelinkBean.fromDevice(device);
                if (bean != null) {
                    deviceListBean.addYeelink(bean);
                }
            } else if (DeviceConfig.isXiaoBaiCamera(model)) {
                XiaoBaiCameraBean bean = XiaoBaiCameraBean.fromDevice(device);
                if (bean != null) {
                    deviceListBean.addXiaoBaiCamera(bean);
                }
            } else if (DeviceConfig.isXiaoBaiCamera2(model)) {
                XiaoBaiCamera2Bean bean = XiaoBaiCamera2Bean.fromDevice(device);
                if (bean != null) {
                    deviceListBean.addXiaoBaiCamera2(bean);
                }
            } else if (DeviceConfig.isXiaoBaiCamera5(model)) {
                XiaoBaiCamera5Bean bean = XiaoBaiCamera5Bean.fromDevice(device);
                if (bean != null) {
                    deviceListBean.addXiaoBaiCamera5(bean);
                }
            } else if (DeviceConfig.isMijiaCamera(model)) {
                MijiaCameraBean bean = MijiaCameraBean.fromDevice(device);
                if (bean != null) {
                    deviceListBean.addMijiaCamera(bean);
                }
            } else if (DeviceConfig.isChunmiCooker(model)) {
                ChunmiCookerBean bean = ChunmiCookerBean.fromDevice(device);
                if (bean != null) {
                    deviceListBean.addChunmiCooker(bean);
                }
            } else if (DeviceConfig.isXiaofangCamera(model)) {
                XiaofangCameraBean bean = XiaofangCameraBean.fromDevice(device);
                if (bean != null) {
                    deviceListBean.addXiaofangCamera(bean);
                }
            } else if (DeviceConfig.isWalkingPad(model)) {
                WalkingPadBean bean = WalkingPadBean.fromDevice(device);
                if (bean != null) {
                    deviceListBean.addWalkingPad(bean);
                }
            }
        }

        // Placeholders come after every real device, so each category lists its real beans first
        // and its placeholder last. For example, devices [plug A, router B] give beans beginning
        // [plugs, routers, yyCameras, ...] and plugs.beans = [A, placeholder].
        addDefaults(deviceListBean);

        return deviceListBean;
    }

    // Appends an empty placeholder bean to each of these categories.
    private static void addDefaults(DeviceListBean bean) {
        // Only the categories called here get a placeholder; the XiaoBai camera 2 and 5 lists
        // enter beans only when a matching device was found. The call order fixes where each
        // category with no devices lands in beans.
        bean.addRouter(new RouterBean());
        bean.addPlug(new PlugBean());
        bean.addYYCamera(new YYCameraBean());
        bean.addYeelink(new YeelinkBean());
        bean.addAirPurifier(new AirPurifierBean());
        bean.addWaterPurifier(new WaterPurifierBean());
        bean.addXiaoBaiCamera(new XiaoBaiCameraBean());
        bean.addMijiaCamera(new MijiaCameraBean());
        bean.addChunmiCooker(new ChunmiCookerBean());
        bean.addXiaofangCamera(new XiaofangCameraBean());
        bean.addWalkingPad(new WalkingPadBean());
    }

    /**
     * Reports seven category sizes, and these sizes include the placeholders. With two plugs and
     * no other devices it gives "router 1, plug 3, camera 1, yeelink 1, air 1, water 1, cooker 1".
     * The camera count covers only yyCameras, and Locale.US keeps the digits ASCII.
     */
    @Override
    public String toString() {
        return String.format(Locale.US, "router %d, plug %d, camera %d, yeelink %d, air %d, water %d, cooker %d",
                routers.beans.size(),
                plugs.beans.size(),
                yyCameras.beans.size(),
                yeelinks.beans.size(),
                airPurifiers.beans.size(),
                waterPurifiers.beans.size(),
                chunmiCookers.beans.size());
    }

    /**
     * Like every list class here, it only wraps a public ArrayList created in its constructor, and
     * the add methods write to beans directly.
     */
    public class RouterBeanList {
        public List<RouterBean> beans;

        public RouterBeanList() {
            beans = new ArrayList<>();
        }
    }

    public class AirPurifierBeanList {
        public List<AirPurifierBean> beans;

        public AirPurifierBeanList() {
            beans = new ArrayList<>();
        }

        /**
         * Keeps names that are neither null nor empty, in list order. For beans named [null,
         * "Bedroom", ""] it returns {"Bedroom"}.
         */
        public String[] getNames() {
            List<String> names = new ArrayList<>(beans.size());
            // names is still empty at this point, so result has length zero, and toArray allocates
            // a new String array sized to the final count.
            String[] result = new String[names.size()];

            for (AirPurifierBean bean : beans) {
                if (!TextUtils.isEmpty(bean.name)) {
                    names.add(bean.name);
                }
            }

            return names.toArray(result);
        }
    }

    public class WaterPurifierBeanList {
        public List<WaterPurifierBean> beans;

        public WaterPurifierBeanList() {
            beans = new ArrayList<>();
        }

        /**
         * A WaterPurifierBean made with the no-argument constructor has a null name, so the
         * placeholder never appears in the result.
         */
        public String[] getNames() {
            List<String> names = new ArrayList<>(beans.size());
            String[] result = new String[names.size()];

            for (WaterPurifierBean bean : beans) {
                if (!TextUtils.isEmpty(bean.name)) {
                    names.add(bean.name);
                }
            }

            return names.toArray(result);
        }
    }

    public class YYCameraBeanList {
        public List<YYCameraBean> beans;

        public YYCameraBeanList() {
            beans = new ArrayList<>();
        }
    }

    public class PlugBeanList {
        public List<PlugBean> beans;

        public PlugBeanList() {
            beans = new ArrayList<>();
        }

        /**
         * With real plugs named "Desk" and "Lamp" plus the null-named placeholder, it returns
         * {"Desk", "Lamp"}.
         */
        public String[] getNames() {
            List<String> names = new ArrayList<>(beans.size());
            String[] result = new String[names.size()];

            for (PlugBean bean : beans) {
                if (!TextUtils.isEmpty(bean.name)) {
                    names.add(bean.name);
                }
            }

            return names.toArray(result);
        }
    }

    public class YeelinkBeanList {
        public List<YeelinkBean> beans;

        public YeelinkBeanList() {
            beans = new ArrayList<>();
        }

        public String[] getNames() {
            List<String> names = new ArrayList<>(beans.size());
            String[] result = new String[names.size()];

            for (YeelinkBean bean : beans) {
                if (!TextUtils.isEmpty(bean.name)) {
                    names.add(bean.name);
                }
            }

            return names.toArray(result);
        }
    }

    public class XiaobaiCameraBeanList {
        public List<XiaoBaiCameraBean> beans;

        public XiaobaiCameraBeanList() {
            beans = new ArrayList<>();
        }
    }

    public class XiaobaiCamera2BeanList {
        public List<XiaoBaiCamera2Bean> beans;

        public XiaobaiCamera2BeanList() {
            beans = new ArrayList<>();
        }
    }

    public class XiaobaiCamera5BeanList {
        public List<XiaoBaiCamera5Bean> beans;

        public XiaobaiCamera5BeanList() {
            beans = new ArrayList<>();
        }
    }

    public class MijiaCameraBeanList {
        public List<MijiaCameraBean> beans;

        public MijiaCameraBeanList() {
            beans = new ArrayList<>();
        }
    }

    public class ChunmiCookerBeanList {
        public List<ChunmiCookerBean> beans;

        public ChunmiCookerBeanList() {
            beans = new ArrayList<>();
        }

        /**
         * A list holding only the null-named placeholder yields an empty array, not null.
         */
        public String[] getNames() {
            List<String> names = new ArrayList<>(beans.size());
            String[] result = new String[names.size()];

            for (ChunmiCookerBean bean : beans) {
                if (!TextUtils.isEmpty(bean.name)) {
                    names.add(bean.name);
                }
            }

            return names.toArray(result);
        }
    }

    public class XiaofangCameraBeanList {
        public List<XiaofangCameraBean> beans;

        public XiaofangCameraBeanList() {
            beans = new ArrayList<>();
        }
    }

    public class WalkingPadBeanList {
        public List<WalkingPadBean> beans;

        public WalkingPadBeanList() {
            beans = new ArrayList<>();
        }

        /**
         * Uses the same non-empty filter, so the placeholder from addDefaults is skipped.
         */
        public String[] getNames() {
            List<String> names = new ArrayList<>(beans.size());
            String[] result = new String[names.size()];

            for (WalkingPadBean bean : beans) {
                if (!TextUtils.isEmpty(bean.name)) {
                    names.add(bean.name);
                }
            }

            return names.toArray(result);
        }
    }
}
