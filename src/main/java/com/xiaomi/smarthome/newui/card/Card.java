package com.xiaomi.smarthome.newui.card;

import com.xiaomi.smarthome.device.Device;

import java.util.ArrayList;

/**
 * A device card: its item types in order and the layout kind (0 plain, 1 and 3 the layouts whose
 * button items take a narrower slider).
 */
public class Card<E extends Card.CardType<?>> {
    public ArrayList<E> cardTypes = new ArrayList<>();
    public int layoutType;

    /**
     * One item type of a card; T is the key its property is read under.
     */
    public abstract static class CardType<T> {
        public static final int SHAPE_TEXT = 0, SHAPE_NUMBER = 1, SHAPE_BUTTON = 2, SHAPE_LONG = 3, SHAPE_LIGHT = 4,
                SHAPE_ROBOT = 5;

        /** How the layouts place an item of this type; the card's profile or spec gives it. */
        public int shape;

        /** The device's current value of the property, from the card store. */
        public abstract Object getPropValue(Device device, T key);
    }
}
