/*
 * Groups enums whose constants each carry an int code, read through getValue(). The numeric
 * values, not the ordinals, are what the codes stand for.
 */
package com.cyletra.eid.sdk.data.eiduai;

/**
 * eID相关常量
 */
public class Constants {
    //eID申请身份类型
    public enum TEID_ROLE {
        TEID_ROLE_USER(0x01), //普通用户
        /**
         * Admin maps to 0x00 and user to 0x01, so declaration order does not follow the code
         * values; use getValue(), not ordinal().
         */
        TEID_ROLE_ADMIN(0x00); //管理员
        private final int value;

        TEID_ROLE(int value) {
            this.value = value;
        }

        public final int getValue() {
            return this.value;
        }
    }

    //eID非对称密钥算法
    public enum TEID_ASYMMERTIC_ALG {
        /**
         * The algorithm codes are distinct powers of two, so several can be combined into one mask
         * with bitwise OR, e.g. RSA2048 | SM2_1 = 0x04 | 0x08 = 0x0C.
         */
        TEID_ALG_RSA1024(0x01), //rsa1024
        TEID_ALG_RSA1280(0x02), //rsa1280
        TEID_ALG_RSA2048(0X04), //rsa2048
        TEID_ALG_SM2_1(0x08),
        TEID_ALG_SM2_2(0x10),
        TEID_ALG_SM2_3(0x20);
        private final int value;

        TEID_ASYMMERTIC_ALG(int value) {
            this.value = value;
        }

        public final int getValue() {
            return this.value;
        }
    }

    //eID哈希算法
    public enum TEID_HASH_ALG {
        /**
         * The hash codes are also single bits from 0x01 to 0x08, so a mask of 0x05 means SM3 and
         * SHA256.
         */
        TEID_ALG_SM3(0x01), //sm3 256
        TEID_ALG_SHA1(0x02), //sha1
        TEID_ALG_SHA256(0x04), //sha256
        TEID_ALG_MD5(0x08); //md5
        private final int value;

        TEID_HASH_ALG(int value) {
            this.value = value;
        }

        public final int getValue() {
            return this.value;
        }
    }

    //对称密钥填充模式
    public enum TEID_PADDING_TYPE {
        TEID_PADDING_TYPE_1(0x01), //填充方式类型 1
        TEID_PADDING_TYPE_2(0x02); //填充方式类型 2
        private final int value;

        TEID_PADDING_TYPE(int value) {
            this.value = value;
        }

        public final int getValue() {
            return this.value;
        }
    }

    //密钥类型
    public enum TEID_KEY_TYPE {
        TEID_KEYEX(0x01), //密钥交换密钥对
        TEID_SIGN(0x02); //签名密钥对
        private final int value;

        TEID_KEY_TYPE(int value) {
            this.value = value;
        }

        public final int getValue() {
            return this.value;
        }
    }
}
