/*
 * Models one flash-sale screen as a tree: the outer object holds a description, a current-time
 * string and a list of sections, and each section holds its time window, status and list of goods.
 * Both nested types are static, so a goods item carries no hidden reference to its section or to
 * the outer object. Only the innermost goods type implements Serializable.
 */
package com.jalvadex.mxep.model.flashsale;

import java.io.Serializable;
import java.util.List;

/**
 * 秒杀: its sections and their goods.
 */
public class FlashSaleBean {
    private String description;
    /**
     * current_time is one string for the whole screen, while each section has its own start and
     * end strings; this class parses none of them.
     */
    private String current_time;
    private List<SectionsBean> sections;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCurrent_time() {
        return current_time;
    }

    public void setCurrent_time(String current_time) {
        this.current_time = current_time;
    }

    /**
     * Returns the stored list itself, not a copy; it is null on a fresh instance.
     */
    public List<SectionsBean> getSections() {
        return sections;
    }

    public void setSections(List<SectionsBean> sections) {
        this.sections = sections;
    }

    /**
     * Groups the goods sold in one time slot with that slot's label, window and status code.
     */
    public static class SectionsBean {
        /**
         * 场次
         */
        private String label;
        private String start_time;
        private String end_time;
        /**
         * 1、2、3
         */
        private int status;
        private List<FlashGoodsBean> flash_goods;

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getStart_time() {
            return start_time;
        }

        public void setStart_time(String start_time) {
            this.start_time = start_time;
        }

        public String getEnd_time() {
            return end_time;
        }

        public void setEnd_time(String end_time) {
            this.end_time = end_time;
        }

        /**
         * Returns the code unchanged; a fresh section holds 0, which is outside the three listed
         * codes.
         */
        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        /**
         * Null on a fresh section, so code that walks the goods must check for it first.
         */
        public List<FlashGoodsBean> getFlash_goods() {
            return flash_goods;
        }

        public void setFlash_goods(List<FlashGoodsBean> flash_goods) {
            this.flash_goods = flash_goods;
        }

        /**
         * Carries only list-row fields, not the description, share link or pictures of the detail
         * type; being static and Serializable, one item can be written by Java serialization
         * without its section.
         */
        public static class FlashGoodsBean implements Serializable {
            private int id;
            private String name;
            private String thumb;
            private int status;
            /**
             * 已预约人数
             */
            private int reservation_count;
            /**
             * 最少预约人数
             */
            private int min_reservation;
            /**
             * 秒杀价
             */
            private double flash_price;
            /**
             * 节省
             */
            private double save_price;
            /**
             * 定金
             */
            private double prepay;

            /**
             * id is the one identifier field a goods row carries.
             */
            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getThumb() {
                return thumb;
            }

            public void setThumb(String thumb) {
                this.thumb = thumb;
            }

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            /**
             * reservation_count and min_reservation are stored independently; nothing here
             * compares them or derives progress from them.
             */
            public int getReservation_count() {
                return reservation_count;
            }

            public void setReservation_count(int reservation_count) {
                this.reservation_count = reservation_count;
            }

            public int getMin_reservation() {
                return min_reservation;
            }

            public void setMin_reservation(int min_reservation) {
                this.min_reservation = min_reservation;
            }

            /**
             * The three amounts are stored as sent; save_price is not derived from flash_price in
             * this class.
             */
            public double getFlash_price() {
                return flash_price;
            }

            public void setFlash_price(double flash_price) {
                this.flash_price = flash_price;
            }

            public double getSave_price() {
                return save_price;
            }

            public void setSave_price(double save_price) {
                this.save_price = save_price;
            }

            public double getPrepay() {
                return prepay;
            }

            public void setPrepay(double prepay) {
                this.prepay = prepay;
            }
        }
    }
}
