/*
 * Builds a grid of device tiles from a DeviceListBean and sends clicks on those tiles to device
 * screens, camera players or pick-list dialogs. setDevices empties the grid, then walks the bean's
 * lists in order and hands each one to a type-specific adder. Each adder reads the list size to
 * choose between a not-set-up placeholder tile, a tile for one device, or a summary tile that
 * opens a picker. Every tile goes through addDeviceView or addDeviceView2, whose
 * createLayoutParams places it at the running slotIndex, filling four rows down a column before
 * moving right. The router adder adds its tile from a network callback and keeps that request in
 * subscription so clearDevices can cancel it.
 */
package com.xiaomi.smarthome.tv.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.xiaomi.smarthome.tv.R;
import com.xiaomi.smarthome.tv.core.bean.AirPurifierBean;
import com.xiaomi.smarthome.tv.core.bean.ChunmiCookerBean;
import com.xiaomi.smarthome.tv.core.bean.DeviceListBean;
import com.xiaomi.smarthome.tv.core.bean.ExtraInfoBean;
import com.xiaomi.smarthome.tv.core.bean.MijiaCameraBean;
import com.xiaomi.smarthome.tv.core.bean.PlugBean;
import com.xiaomi.smarthome.tv.core.bean.RouterBean;
import com.xiaomi.smarthome.tv.core.bean.RouterInitInfo;
import com.xiaomi.smarthome.tv.core.bean.WalkingPadBean;
import com.xiaomi.smarthome.tv.core.bean.WaterPurifierBean;
import com.xiaomi.smarthome.tv.core.bean.XiaoBaiCamera2Bean;
import com.xiaomi.smarthome.tv.core.bean.XiaoBaiCamera5Bean;
import com.xiaomi.smarthome.tv.core.bean.XiaoBaiCameraBean;
import com.xiaomi.smarthome.tv.core.bean.XiaofangCameraBean;
import com.xiaomi.smarthome.tv.core.bean.YYCameraBean;
import com.xiaomi.smarthome.tv.core.bean.YeelinkBean;
import com.xiaomi.smarthome.tv.core.config.DeviceConfig;
import com.xiaomi.smarthome.tv.core.config.ImageConfig;
import com.xiaomi.smarthome.tv.core.func.Callback1;
import com.xiaomi.smarthome.tv.core.helper.CameraHelper;
import com.xiaomi.smarthome.tv.core.helper.RouterHelper;
import com.xiaomi.smarthome.tv.core.helper.StatHelper;
import com.xiaomi.smarthome.tv.core.network.SmartHomeService;
import com.xiaomi.smarthome.tv.core.utils.ToastUtil;
import com.xiaomi.smarthome.tv.ui.DeviceActivity;

import java.util.ArrayList;

import rx.Subscription;

/**
 * Keeps its own grid state, so callers only need setDevices to rebuild the tiles and clearDevices
 * to empty them; each rebuild creates new tile views.
 */
public class DeviceListView extends FrameLayout {

    /**
     * Container taken from the inflated view_device_list layout; it hosts the grid that is built
     * in code.
     */
    private FrameLayout gridContainer;
    /**
     * Vertical grid with four rows; every tile is added here with explicit row and column specs
     * from createLayoutParams.
     */
    private GridLayout gridLayout;

    /**
     * Next free cell, counted down columns: cell n sits at row n % 4 and column n / 4. Only
     * createLayoutParams advances it and only clearDevices resets it.
     */
    int slotIndex = 0;
    /**
     * Pending router init-info request, kept so it can be unsubscribed when the router tile is
     * reloaded or the grid is cleared.
     */
    private Subscription subscription;

    /**
     * Each constructor chains to the matching super constructor and then builds the grid through
     * initViews, so the view works whether it is created in code or inflated from XML.
     */
    public DeviceListView(Context context) {
        super(context);
        initViews();
    }

    public DeviceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public DeviceListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * The four-argument FrameLayout constructor exists only from Lollipop on, hence the target-API
     * annotation.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DeviceListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    /**
     * Must run before any tile is added, because gridLayout is created here and every adder writes
     * into it.
     */
    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // With a non-null root, inflate attaches the layout to this view and returns that root, so
        // container is this view and findViewById searches the inflated children.
        View container = inflater.inflate(R.layout.view_device_list, this);
        gridContainer = (FrameLayout) container.findViewById(R.id.grid_container);

        gridLayout = new GridLayout(getContext());
        gridLayout.setAlignmentMode(GridLayout.ALIGN_MARGINS);

        // Four rows must match spanCount in createLayoutParams, which gives each tile an explicit
        // row inside this range.
        gridLayout.setRowCount(4);
        // Default margins are off, so the only gaps between tiles are the top and left margins set
        // per tile in createLayoutParams.
        gridLayout.setUseDefaultMargins(false);
        gridLayout.setOrientation(GridLayout.VERTICAL);

        // The grid wraps its content, so it grows as more columns are filled.
        gridContainer.addView(gridLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * A null bean is ignored and leaves the current tiles in place; otherwise the grid is emptied
     * first, so calling this twice does not stack tiles.
     */
    public void setDevices(DeviceListBean bean) {
        if (bean == null) {
            return;
        }
        clearDevices();

        // Tiles appear in the order getBeans returns the lists, because each adder takes the next
        // free slot; an entry of any other type adds no tile.
        for (Object beanList : bean.getBeans()) {
            if (beanList instanceof DeviceListBean.RouterBeanList) {
                addRouterList((DeviceListBean.RouterBeanList) beanList);
            } else if (beanList instanceof DeviceListBean.AirPurifierBeanList) {
                addAirPurifierList((DeviceListBean.AirPurifierBeanList) beanList);
            } else if (beanList instanceof DeviceListBean.WaterPurifierBeanList) {
                addWaterPurifierList((DeviceListBean.WaterPurifierBeanList) beanList);
            } else if (beanList instanceof DeviceListBean.PlugBeanList) {
                addPlugList((DeviceListBean.PlugBeanList) beanList);
            } else if (beanList instanceof DeviceListBean.YYCameraBeanList) {
                addYYCameraList((DeviceListBean.YYCameraBeanList) beanList);
            } else if (beanList instanceof DeviceListBean.YeelinkBeanList) {
                addYeelinkList((DeviceListBean.YeelinkBeanList) beanList);
            } else if (beanList instanceof DeviceListBean.XiaobaiCameraBeanList) {
                addXiaobaiCameraList((DeviceListBean.XiaobaiCameraBeanList) beanList);
            } else if (beanList instanceof DeviceListBean.XiaobaiCamera2BeanList) {
                addXiaobaiCamera2List((DeviceListBean.XiaobaiCamera2BeanList) beanList);
            } else if (beanList instanceof DeviceListBean.XiaobaiCamera5BeanList) {
                addXiaobaiCamera5List((DeviceListBean.XiaobaiCamera5BeanList) beanList);
            } else if (beanList instanceof DeviceListBean.MijiaCameraBeanList) {
                addMijiaCameraList((DeviceListBean.MijiaCameraBeanList) beanList);
            } else if (beanList instanceof DeviceListBean.ChunmiCookerBeanList) {
                addCookerList((DeviceListBean.ChunmiCookerBeanList) beanList);
            } else if (beanList instanceof DeviceListBean.XiaofangCameraBeanList) {
                addXiaofangCameraList((DeviceListBean.XiaofangCameraBeanList) beanList);
            } else if (beanList instanceof DeviceListBean.WalkingPadBeanList) {
                addWalkingPadList((DeviceListBean.WalkingPadBeanList) beanList);
            }
        }
    }

    /**
     * Unsubscribes only a live request; with no request, or one that has already finished, it does
     * nothing.
     */
    private void cancelSubscription() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    /**
     * Adds a router tile only while RouterHelper reports routers as enabled, and only for a list
     * of exactly two entries, using the router at index 0; other sizes add nothing here.
     */
    void addRouterList(final DeviceListBean.RouterBeanList list) {
        if (!RouterHelper.isEnabled()) {
            return;
        }
        final int color = getResources().getColor(R.color.device_xiaomi_router);
        if (list.beans.size() == 1) {
        } else if (list.beans.size() == 2) {
            // xx路由器已初始化,显示
            String deviceId = list.beans.get(0).deviceId;
            // Drops any earlier init-info request before starting a new one, so only the latest
            // load can go on to add a router tile.
            cancelSubscription();
            // The tile is added only when the init info loads; on error no router tile appears. If
            // the callback arrives after setDevices has returned, the tile takes whatever slot is
            // free then, so it can land after the tiles that were added synchronously.
            subscription = RouterHelper.loadInitInfo(deviceId, new Callback1<RouterInitInfo>() {
                @Override
                public void onSuccess(RouterInitInfo routerInitInfo) {
                    final RouterBean bean = list.beans.get(0);

                    // Every text field starts as the default info string, so the tile can be shown
                    // at once and filled in when loadRouterExtraInfo succeeds.
                    final DeviceView2 deviceView = new DeviceView2(getContext()).bind(
                            bean.getIconRes(),
                            getResources().getString(R.string.info_default),
                            getResources().getString(R.string.info_default),
                            getResources().getString(R.string.info_default),
                            getResources().getString(R.string.info_default),
                            getResources().getString(R.string.info_default),
                            color);

                    deviceView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The click hands off to RouterHelper instead of openDevice, so router
                            // tiles never open the device screen.
                            RouterHelper.openRouter(v.getContext());
                        }
                    });

                    // Router tiles take the double-height cell, spanning two rows.
                    addDeviceView2(deviceView);

                    // Started only after the tile is in the grid, so the later rebind updates a
                    // view that is already placed.
                    loadRouterExtraInfo(bean, deviceView, color);
                }

                @Override
                public void onError(int i, String s) {

                }
            });
        } else if (list.beans.size() > 2) {
        }
    }

    /**
     * Rebinds the given tile in place with live data: router name, WAN receive rate with a B/s
     * unit, online device text and downloading count. On error the default text stays.
     */
    void loadRouterExtraInfo(final RouterBean router, final DeviceView2 view, final int color) {
        SmartHomeService.loadExtraInfo(router.deviceId, new Callback1<ExtraInfoBean>() {
            @Override
            public void onSuccess(ExtraInfoBean bean) {
                view.bind(
                        router.getIconRes(),
                        bean.routerName,
                        bean.getWanRx(),
                        "B/s",
                        bean.getOnlineDeviceText(),
                        bean.getDownloadingCountText(),
                        color
                );
            }

            @Override
            public void onError(int i, String s) {

            }
        });
    }

    /**
     * Reads the list as real devices plus one virtual entry: one entry shows the not-set-up tile,
     * two show the real device at index 0, and more show a summary tile whose count is size minus
     * one. An empty list adds no tile.
     */
    void addWaterPurifierList(final DeviceListBean.WaterPurifierBeanList list) {
        String title = getResources().getString(R.string.xiaomi_water_purifier_name);
        int color = getResources().getColor(R.color.device_xiaomi_water_purifier);

        if (list.beans.size() == 1) {
            // 完全未初始化,显示完全未初始化的扇区
            createVirtualDeviceView(ImageConfig.waterCleanIcon, title, color)
                    .setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StatHelper.onEvent("device", DeviceConfig.waterPurifier.getModel());
                            openDevice(null, DeviceConfig.waterPurifier.getModel()); // 参数1传null,表示虚拟设备
                        }
                    });
        } else if (list.beans.size() == 2) {
            final WaterPurifierBean bean = list.beans.get(0);
            String text;
            // The label and the dimming are chosen once, from the online state at build time; the
            // click handler checks the state again when the tile is clicked.
            if (bean.device.isOnline()) {
                text = bean.getPowerText();
            } else {
                text = getContext().getString(R.string.device_off_line);
            }
            DeviceView deviceView = new DeviceView(getContext()).bind(bean.getIconRes(), bean.getName(), text, color);
            // Offline tiles are drawn at half opacity.
            if (!bean.device.isOnline()) {
                deviceView.setContentAlpha(0.5f);
            }
            deviceView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bean.device.isOnline()) {
                        StatHelper.onEvent("device", bean.getModel());
                        openDevice(bean.deviceId, bean.getModel());
                    }
                }
            });
            addDeviceView(deviceView);
        } else if (list.beans.size() > 2) {
            // For example, three entries give a count of 2 in the device_num_unit text.
            int count = list.beans.size() - 1; // 减去虚拟设备

            DeviceView view = new DeviceView(getContext())
                    .bind(
                            R.mipmap.home_icon_water_clean,
                            title,
                            getResources().getString(R.string.device_num_unit, count),
                            color);

            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker takes its rows from list.getNames() and resolves a choice with
                    // list.beans.get(which), so the names must be in the same order as beans.
                    new AlertDialog
                            .Builder(v.getContext(), R.style.AppTheme_Dialog)
                            .setItems(list.getNames(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    final WaterPurifierBean bean = list.beans.get(which);
                                    // An offline pick only shows a toast; an online pick logs the
                                    // stat event and then opens that device's screen.
                                    if (!bean.device.isOnline()) {
                                        ToastUtil.show(R.string.device_off_line);
                                    } else {
                                        StatHelper.onEvent("device", bean.getModel());
                                        openDevice(bean.deviceId, bean.getModel());
                                    }
                                }
                            })
                            .show();
                }
            });

            addDeviceView(view);
        }
    }

    /**
     * Same size rules as addWaterPurifierList, except that a single online device gets the
     * double-height DeviceView2 tile with air quality, power and filter data, while a single
     * offline one gets a dimmed single-height tile.
     */
    void addAirPurifierList(final DeviceListBean.AirPurifierBeanList list) {
        String title = getResources().getString(R.string.xiaomi_air_purifier_name);
        int color = getResources().getColor(R.color.device_xiaomi_air_purifier);

        if (list.beans.size() == 1) {
            // 完全未初始化,显示完全未初始化的扇区
            createVirtualDeviceView(ImageConfig.airCleanIcon, title, color)
                    .setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StatHelper.onEvent("device", DeviceConfig.airPurifier.getModel());
                            openDevice(null, DeviceConfig.airPurifier.getModel()); // 参数1传null,表示虚拟设备
                        }
                    });
        } else if (list.beans.size() == 2) {
            final AirPurifierBean bean = list.beans.get(0);
            if (bean.device.isOnline()) {
                // Placed through addDeviceView2, so this tile moves to the next column if fewer
                // than two rows are left in the current one.
                DeviceView2 view = new DeviceView2(getContext())
                        .bind(
                                bean.getIconRes(),
                                bean.getDisplayName(),
                                bean.getAirQualityIndexText(),
                                getResources().getString(R.string.xiaomi_air_purifier_pm_desc),
                                bean.getPowerStateText(),
                                bean.getFilterLifeText(),
                                color);

                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StatHelper.onEvent("device", bean.getModel());
                        openDevice(bean.deviceId, bean.getModel());
                    }
                });

                addDeviceView2(view);
            } else {
                // The offline tile shows the fixed icon and the generic title instead of the
                // device's own name.
                DeviceView view = new DeviceView(getContext())
                        .bind(R.mipmap.home_icon_air_clean2, title, getResources().getString(R.string.device_off_line), color);
                addDeviceView(view);
                view.setContentAlpha(0.5f);
                // The listener has an empty body, so clicking an offline single purifier opens
                // nothing.
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
        } else if (list.beans.size() > 2) {
            // For example, four entries show a count of 3.
            int count = list.beans.size() - 1; // 减去虚拟设备

            DeviceView view = new DeviceView(getContext())
                    .bind(
                            R.mipmap.home_icon_air_clean2,
                            title,
                            getResources().getString(R.string.device_num_unit, count),
                            color);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog
                            .Builder(v.getContext(), R.style.AppTheme_Dialog)
                            .setItems(list.getNames(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // which indexes beans directly, matching the row order from
                                    // getNames.
                                    final AirPurifierBean bean = list.beans.get(which);
                                    if (!bean.device.isOnline()) {
                                        ToastUtil.show(R.string.device_off_line);
                                    } else {
                                        StatHelper.onEvent("device", bean.getModel());
                                        openDevice(bean.deviceId, bean.getModel());
                                    }
                                }
                            })
                            .show();
                }
            });

            addDeviceView(view);
        }
    }

    /**
     * Follows the same three cases as addWaterPurifierList; a single device shows its power text
     * when online and the offline label otherwise.
     */
    void addPlugList(final DeviceListBean.PlugBeanList list) {
        String title = getResources().getString(R.string.xiaomi_plug_name);
        int color = getResources().getColor(R.color.device_xiaomi_plug);

        if (list.beans.size() == 1) {
            // 完全未初始化,显示完全未初始化的扇区
            createVirtualDeviceView(ImageConfig.socketIcon, title, color)
                    .setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StatHelper.onEvent("device", DeviceConfig.plug.getModel());
                            openDevice(null, DeviceConfig.plug.getModel()); // 参数1传null,表示虚拟设备
                        }
                    });
        } else if (list.beans.size() == 2) {

            final PlugBean bean = list.beans.get(0);

            String desc;

            if (bean.device.isOnline()) {
                desc = bean.getPowerText();
            } else {
                desc = getContext().getString(R.string.device_off_line);
            }

            // Bound with the device's own icon and name, unlike the summary tile, which uses the
            // fixed socket icon and generic title.
            DeviceView deviceView = new DeviceView(getContext()).bind(bean.getIconRes(), bean.getName(), desc, color);
            if (!bean.device.isOnline()) {
                deviceView.setContentAlpha(0.5f);
            }
            deviceView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click on an offline single plug is ignored without feedback, while an
                    // offline pick in the summary dialog shows a toast.
                    if (bean.device.isOnline()) {
                        StatHelper.onEvent("device", bean.getModel());
                        openDevice(bean.deviceId, bean.getModel());
                    }
                }
            });
            addDeviceView(deviceView);
        } else if (list.beans.size() > 2) {
            // For example, five entries show a count of 4.
            int count = list.beans.size() - 1; // 减去虚拟设备

            DeviceView view = new DeviceView(getContext())
                    .bind(
                            R.mipmap.home_icon_socket2,
                            title,
                            getResources().getString(R.string.device_num_unit, count),
                            color);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog
                            .Builder(v.getContext(), R.style.AppTheme_Dialog)
                            .setItems(list.getNames(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    final PlugBean bean = list.beans.get(which);
                                    if (!bean.device.isOnline()) {
                                        ToastUtil.show(R.string.device_off_line);
                                    } else {
                                        StatHelper.onEvent("device", bean.getModel());
                                        openDevice(bean.deviceId, bean.getModel());
                                    }
                                }
                            })
                            .show();
                }
            });

            addDeviceView(view);

        }
    }

    /**
     * One entry or fewer adds no tile, so this camera type has no not-set-up placeholder. Two
     * entries show the camera at index 0; more show a summary tile with size minus one as the
     * count.
     */
    void addYYCameraList(final DeviceListBean.YYCameraBeanList list) {
        String title = getResources().getString(R.string.syvolin_camera_name);
        int color = getResources().getColor(R.color.device_syvolin_camera);


        int size = list.beans.size();
        if (size <= 1) {
        } else {
            DeviceView view;
            if (size == 2) {
                // 显示一个
                final YYCameraBean bean = list.beans.get(0);
                view = new DeviceView(getContext())
                        .bind(bean.getIconRes(), bean.getDisplayName(), bean.getStatusText(), color);
            } else {
                int count = list.beans.size() - 1; // 减去虚拟设备

                view = new DeviceView(getContext())
                        .bind(
                                R.mipmap.home_icon_yi_camora,
                                title,
                                getResources().getString(R.string.device_num_unit, count),
                                color);
            }

            // Every camera with a non-empty name goes to the player, whichever tile was chosen;
            // TextUtils.isEmpty treats a null name as empty, so such entries are left out.
            final ArrayList devices = new ArrayList(list.beans.size());
            for (YYCameraBean bean : list.beans) {
                if (TextUtils.isEmpty(bean.name)) {
                    continue;
                }
                devices.add(bean.getDevice());
            }

            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // All collected cameras open together in one player call; there is no
                    // per-camera picker for this type.
                    CameraHelper.openCameraPlayer(v.getContext(), devices, "openSyvolinCameras");
                }
            });

            addDeviceView(view);
        }
    }

    /**
     * Same size rules and click handling as addPlugList and addWaterPurifierList, with its own
     * icon, title and color.
     */
    void addYeelinkList(final DeviceListBean.YeelinkBeanList list) {
        String title = getResources().getString(R.string.yeelink_name);
        int color = getResources().getColor(R.color.device_yeelink);
        if (list.beans.size() == 1) {
            // 完全未初始化,显示完全未初始化的扇区
            createVirtualDeviceView(ImageConfig.yeelightIcon, title, color)
                    .setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StatHelper.onEvent("device", DeviceConfig.yeelink.getModel());
                            openDevice(null, DeviceConfig.yeelink.getModel()); // 参数1传null,表示虚拟设备
                        }
                    });
        } else if (list.beans.size() == 2) {
            final YeelinkBean bean = list.beans.get(0);
            String text;
            if (bean.device.isOnline()) {
                text = bean.getPowerText();
            } else {
                text = getContext().getString(R.string.device_off_line);
            }
            // The single-device label is the power text when online and the offline string
            // otherwise.
            DeviceView deviceView = new DeviceView(getContext()).bind(bean.getIconRes(), bean.getName(), text, color);
            if (!bean.device.isOnline()) {
                deviceView.setContentAlpha(0.5f);
            }
            deviceView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bean.device.isOnline()) {
                        StatHelper.onEvent("device", bean.getModel());
                        openDevice(bean.deviceId, bean.getModel());
                    }
                }
            });
            addDeviceView(deviceView);
        } else if (list.beans.size() > 2) {
            // For example, three entries show a count of 2.
            int count = list.beans.size() - 1; // 减去虚拟设备

            DeviceView view = new DeviceView(getContext())
                    .bind(
                            R.mipmap.home_icon_yeelight_withe,
                            title,
                            getResources().getString(R.string.device_num_unit, count),
                            color);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog
                            .Builder(v.getContext(), R.style.AppTheme_Dialog)
                            .setItems(list.getNames(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The chosen row is looked up by position in beans, so a
                                    // reordered getNames would open the wrong light.
                                    final YeelinkBean bean = list.beans.get(which);
                                    if (!bean.device.isOnline()) {
                                        ToastUtil.show(R.string.device_off_line);
                                    } else {
                                        StatHelper.onEvent("device", bean.getModel());
                                        openDevice(bean.deviceId, bean.getModel());
                                    }
                                }
                            })
                            .show();
                }
            });

            addDeviceView(view);
        }
    }

    /**
     * Same shape as addYYCameraList: no tile for one entry or fewer, the camera at index 0 for
     * two, a summary tile with size minus one for more, and a player call with every named camera.
     */
    void addXiaobaiCameraList(final DeviceListBean.XiaobaiCameraBeanList list) {
        String title = getResources().getString(R.string.xiaobai_camera_name);
        int color = getResources().getColor(R.color.device_xiaobai_camera);


        int size = list.beans.size();
        if (size <= 1) {
        } else {
            DeviceView view;
            if (size == 2) {
                // 显示一个
                final XiaoBaiCameraBean bean = list.beans.get(0);
                view = new DeviceView(getContext())
                        .bind(bean.getIconRes(), bean.getDisplayName(), bean.getStatusText(), color);
            } else {
                // For example, four entries give a count of 3.
                int count = list.beans.size() - 1; // 减去虚拟设备

                view = new DeviceView(getContext())
                        .bind(
                                R.mipmap.home_icon_bai_camora,
                                title,
                                getResources().getString(R.string.device_num_unit, count),
                                color);
            }

            final ArrayList devices = new ArrayList(list.beans.size());
            for (XiaoBaiCameraBean bean : list.beans) {
                if (TextUtils.isEmpty(bean.name)) {
                    continue;
                }
                devices.add(bean.getDevice());
            }

            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CameraHelper.openCameraPlayer(v.getContext(), devices, "openXiaobaiCameras");
                }
            });

            addDeviceView(view);
        }
    }

    /**
     * Unlike the camera adders above, this list is not read as holding a virtual entry: exactly
     * one entry shows that camera, and any other size, including zero, shows a summary tile whose
     * count is the full size. A tile is added in every case.
     */
    void addXiaobaiCamera5List(final DeviceListBean.XiaobaiCamera5BeanList list) {
        String title = getResources().getString(R.string.xiaobai_camera_name_5);
        int color = getResources().getColor(R.color.device_xiaobai_camera);

        DeviceView view;
        if (list.beans.size() == 1) {
            // 显示一个
            final XiaoBaiCamera5Bean bean = list.beans.get(0);
            view = new DeviceView(getContext())
                    .bind(bean.getIconRes(), bean.getDisplayName(), bean.getStatusText(), color);
        } else {
            // Two entries give a count of 2 here, where addXiaobaiCameraList would show 1.
            int count = list.beans.size();

            view = new DeviceView(getContext())
                    .bind(
                            R.mipmap.home_icon_bai_camera_5,
                            title,
                            getResources().getString(R.string.device_num_unit, count),
                            color);
        }

        // The capacity is the full list size, the most entries the loop can add.
        final ArrayList devices = new ArrayList(list.beans.size());
        for (XiaoBaiCamera5Bean bean : list.beans) {
            if (TextUtils.isEmpty(bean.name)) {
                continue;
            }
            devices.add(bean.getDevice());
        }

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraHelper.openCameraPlayer(v.getContext(), devices, "openXiaobaiCamera2s");
            }
        });

        addDeviceView(view);
    }

    /**
     * Same rules as addXiaobaiCamera5List: the count is the full list size, and a tile is added
     * for every size.
     */
    void addXiaobaiCamera2List(final DeviceListBean.XiaobaiCamera2BeanList list) {
        String title = getResources().getString(R.string.xiaobai_camera_name_2);
        int color = getResources().getColor(R.color.device_xiaobai_camera);

        DeviceView view;
        if (list.beans.size() == 1) {
            // 显示一个
            final XiaoBaiCamera2Bean bean = list.beans.get(0);
            view = new DeviceView(getContext())
                    .bind(bean.getIconRes(), bean.getDisplayName(), bean.getStatusText(), color);
        } else {
            // For example, three entries show a count of 3.
            int count = list.beans.size();

            view = new DeviceView(getContext())
                    .bind(
                            R.mipmap.home_icon_bai_camera_2,
                            title,
                            getResources().getString(R.string.device_num_unit, count),
                            color);
        }

        final ArrayList devices = new ArrayList(list.beans.size());
        for (XiaoBaiCamera2Bean bean : list.beans) {
            if (TextUtils.isEmpty(bean.name)) {
                continue;
            }
            devices.add(bean.getDevice());
        }

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraHelper.openCameraPlayer(v.getContext(), devices, "openXiaobaiCamera2s");
            }
        });

        addDeviceView(view);
    }


    /**
     * Same shape as addYYCameraList, with its own title and icon but the same color resource as
     * the other camera types.
     */
    void addMijiaCameraList(final DeviceListBean.MijiaCameraBeanList list) {
        String title = getResources().getString(R.string.mijia_camera_name);
        int color = getResources().getColor(R.color.device_xiaobai_camera);


        int size = list.beans.size();
        if (size <= 1) {
        } else {
            DeviceView view;
            if (size == 2) {
                // 显示一个
                final MijiaCameraBean bean = list.beans.get(0);
                view = new DeviceView(getContext())
                        .bind(bean.getIconRes(), bean.getDisplayName(), bean.getStatusText(), color);
            } else {
                // For example, three entries give a count of 2.
                int count = list.beans.size() - 1; // 减去虚拟设备

                view = new DeviceView(getContext())
                        .bind(
                                R.mipmap.home_icon_mijia_camera,
                                title,
                                getResources().getString(R.string.device_num_unit, count),
                                color);
            }

            // Unnamed entries are skipped here, so the player may receive fewer cameras than the
            // count on the tile.
            final ArrayList devices = new ArrayList(list.beans.size());
            for (MijiaCameraBean bean : list.beans) {
                if (TextUtils.isEmpty(bean.name)) {
                    continue;
                }
                devices.add(bean.getDevice());
            }

            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CameraHelper.openCameraPlayer(v.getContext(), devices, "openMijiaCameras");
                }
            });

            addDeviceView(view);
        }
    }

    /**
     * One entry or fewer adds nothing, so there is no not-set-up tile. With two entries the device
     * at index 0 gets a tile labelled only online or offline; with more, a summary tile opens the
     * picker.
     */
    void addCookerList(final DeviceListBean.ChunmiCookerBeanList list) {
        String title = getResources().getString(R.string.chummi_cooker_name);
        int color = getResources().getColor(R.color.device_cooker);

        if (list.beans.size() > 1) {
            if (list.beans.size() == 2) {
                final ChunmiCookerBean bean = list.beans.get(0);
                String text;
                if (bean.device.isOnline()) {
                    text = getContext().getString(R.string.device_on_line);
                } else {
                    text = getContext().getString(R.string.device_off_line);
                }

                // Offline devices get the same half-opacity dimming as the other single-device
                // tiles.
                DeviceView deviceView = new DeviceView(getContext()).bind(bean.getIconRes(), bean.getName(), text, color);
                if (!bean.device.isOnline()) {
                    deviceView.setContentAlpha(0.5f);
                }
                deviceView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (bean.device.isOnline()) {
                            StatHelper.onEvent("device", bean.getModel());
                            openDevice(bean.deviceId, bean.getModel());
                        }
                    }
                });
                addDeviceView(deviceView);
            } else {
                // For example, three entries show a count of 2.
                int count = list.beans.size() - 1; // 减去虚拟设备

                DeviceView view = new DeviceView(getContext())
                        .bind(
                                R.mipmap.home_icon_cooker,
                                title,
                                getResources().getString(R.string.device_num_unit, count),
                                color);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog
                                .Builder(v.getContext(), R.style.AppTheme_Dialog)
                                .setItems(list.getNames(), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // which is used directly as an index into beans, so it
                                        // relies on getNames keeping the same order.
                                        final ChunmiCookerBean bean = list.beans.get(which);
                                        if (!bean.device.isOnline()) {
                                            ToastUtil.show(R.string.device_off_line);
                                        } else {
                                            StatHelper.onEvent("device", bean.getModel());
                                            openDevice(bean.deviceId, bean.getModel());
                                        }
                                    }
                                })
                                .show();
                    }
                });

                addDeviceView(view);
            }
        }
    }

    /**
     * Same shape as addYYCameraList, with its own title, icon and player tag and the shared camera
     * color.
     */
    void addXiaofangCameraList(final DeviceListBean.XiaofangCameraBeanList list) {
        String title = getResources().getString(R.string.xiaofang_camera_name);
        int color = getResources().getColor(R.color.device_xiaobai_camera);


        int size = list.beans.size();
        if (size <= 1) {
        } else {
            DeviceView view;
            if (size == 2) {
                // 显示一个
                final XiaofangCameraBean bean = list.beans.get(0);
                view = new DeviceView(getContext())
                        .bind(bean.getIconRes(), bean.getDisplayName(), bean.getStatusText(), color);
            } else {
                // For example, five entries give a count of 4.
                int count = list.beans.size() - 1; // 减去虚拟设备

                view = new DeviceView(getContext())
                        .bind(
                                R.mipmap.home_icon_xiaofang_camera,
                                title,
                                getResources().getString(R.string.device_num_unit, count),
                                color);
            }

            final ArrayList devices = new ArrayList(list.beans.size());
            for (XiaofangCameraBean bean : list.beans) {
                if (TextUtils.isEmpty(bean.name)) {
                    continue;
                }
                devices.add(bean.getDevice());
            }

            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CameraHelper.openCameraPlayer(v.getContext(), devices, "openXiaofangCameras");
                }
            });

            addDeviceView(view);
        }
    }

    /**
     * Same rules as addCookerList: nothing for one entry or fewer, an online-or-offline labelled
     * tile for two, and a summary tile with a picker for more.
     */
    void addWalkingPadList(final DeviceListBean.WalkingPadBeanList list) {
        String title = getResources().getString(R.string.walkingpad_name);
        int color = getResources().getColor(R.color.device_walkingpad);

        if (list.beans.size() > 1) {
            if (list.beans.size() == 2) {
                final WalkingPadBean bean = list.beans.get(0);
                String text;
                if (bean.device.isOnline()) {
                    text = getContext().getString(R.string.device_on_line);
                } else {
                    text = getContext().getString(R.string.device_off_line);
                }

                // The single tile shows the device's own name and icon; the summary tile uses the
                // fixed walkingpad icon and the generic title.
                DeviceView deviceView = new DeviceView(getContext()).bind(bean.getIconRes(), bean.getName(), text, color);
                if (!bean.device.isOnline()) {
                    deviceView.setContentAlpha(0.5f);
                }
                deviceView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (bean.device.isOnline()) {
                            StatHelper.onEvent("device", bean.getModel());
                            openDevice(bean.deviceId, bean.getModel());
                        }
                    }
                });
                addDeviceView(deviceView);
            } else {
                // For example, three entries show a count of 2.
                int count = list.beans.size() - 1; // 减去虚拟设备

                DeviceView view = new DeviceView(getContext())
                        .bind(
                                R.mipmap.walkingpad_icon,
                                title,
                                getResources().getString(R.string.device_num_unit, count),
                                color);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog
                                .Builder(v.getContext(), R.style.AppTheme_Dialog)
                                .setItems(list.getNames(), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // An offline pick shows a toast instead of opening the
                                        // screen.
                                        final WalkingPadBean bean = list.beans.get(which);
                                        if (!bean.device.isOnline()) {
                                            ToastUtil.show(R.string.device_off_line);
                                        } else {
                                            StatHelper.onEvent("device", bean.getModel());
                                            openDevice(bean.deviceId, bean.getModel());
                                        }
                                    }
                                })
                                .show();
                    }
                });

                addDeviceView(view);
            }
        }
    }


    /**
     * Binds the virtual_device_desc text, adds the tile to the grid and returns it so the caller
     * can attach a click listener; the grid slot is taken before the listener is set.
     */
    DeviceView createVirtualDeviceView(int iconRes, String title, int color) {
        DeviceView deviceView = new DeviceView(getContext())
                .bind(iconRes, title, getResources().getString(R.string.virtual_device_desc), color);
        addDeviceView(deviceView);
        return deviceView;
    }

    /**
     * A null or empty id marks the screen as virtual through IS_VIRTUAL; otherwise the id goes in
     * did. The model is sent in both cases. startActivity is called on the view's context with no
     * FLAG_ACTIVITY_NEW_TASK, so that context is expected to be an activity.
     */
    void openDevice(String deviceId, String model) {
        Intent intent = new Intent(getContext(), DeviceActivity.class);
        if (TextUtils.isEmpty(deviceId)) {
            intent.putExtra("IS_VIRTUAL", true);
        } else {
            intent.putExtra("did", deviceId);
        }
        intent.putExtra("model", model);

        getContext().startActivity(intent);
    }

    /**
     * Single-height tile taking one row of the current column.
     */
    void addDeviceView(DeviceView deviceView) {
        GridLayout.LayoutParams params = createLayoutParams(1);
        gridLayout.addView(deviceView, params);
    }

    /**
     * Double-height tile spanning two rows of one column.
     */
    void addDeviceView2(DeviceView2 deviceView) {
        GridLayout.LayoutParams params = createLayoutParams(2);
        gridLayout.addView(deviceView, params);
    }

    /**
     * Cancels the pending router request first, then removes every tile and resets slotIndex so
     * the next tile starts at row 0, column 0.
     */
    public void clearDevices() {
        cancelSubscription();
        gridLayout.removeAllViews();
        slotIndex = 0;
    }

    /**
     * Places the next tile and advances slotIndex. widthMultiple is the number of rows the tile
     * spans; the callers here pass 1 or 2.
     */
    GridLayout.LayoutParams createLayoutParams(int widthMultiple) {
        // Must equal the row count set on the grid in initViews.
        int spanCount = 4;

        // Slots are numbered down each column: slot 5 is row 1 of column 1.
        int slotRow = slotIndex % spanCount;
        int slotColumn = slotIndex / spanCount;

        // skip to the next column when the item would not fit into the remaining rows
        while (slotRow + widthMultiple > spanCount) {
            // For example, slotIndex 3 with a two-row tile gives row 3, and 3 + 2 exceeds 4, so
            // slotIndex moves to 4, which is row 0 of column 1; the skipped cell stays empty.
            slotIndex++;
            slotRow = slotIndex % spanCount;
            slotColumn = slotIndex / spanCount;
        }

        // The tile claims every row it covers: the example above ends at 6, so the next tile
        // starts at row 2 of column 1.
        slotIndex += widthMultiple;
        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        // The tile spans widthMultiple rows starting at slotRow, within a single column.
        params.rowSpec = GridLayout.spec(slotRow, widthMultiple);
        params.columnSpec = GridLayout.spec(slotColumn);
        // Every tile has the same width; only the height depends on the span.
        params.width = getResources().getDimensionPixelOffset(R.dimen.device_width);

        if (widthMultiple == 1) {
            params.height = getResources().getDimensionPixelOffset(R.dimen.device_height);
        } else {
            // Two-row tiles use their own dimension instead of twice device_height.
            params.height = getResources().getDimensionPixelOffset(R.dimen.device_height_2);
        }

        // Gaps come only from top and left margins, so tiles in the first row and first column sit
        // flush with the grid's edges.
        if (slotRow > 0) {
            params.topMargin = getResources().getDimensionPixelOffset(R.dimen.device_margin);
        }

        if (slotColumn != 0) {
            params.leftMargin = getResources().getDimensionPixelOffset(R.dimen.device_margin);
        }

        return params;
    }
}
