/*
 * Lazily created singleton that returns random nicknames from a fixed list of 16 and random ints
 * below a bound, both drawn from one shared Random.
 */
package company.szkj.smartbusiness.common;

import java.util.Random;

/**
 * 随机昵称和随机数
 */
public class NameData {
    private static NameData instance;

    private final Random random = new Random();

    private final String[] names = {"快乐的小鱼", "微笑的向日葵", "安静的猫咪", "奔跑的蜗牛", "勇敢的小鹿",
            "温柔的月光", "爱笑的星星", "晴天的彩虹", "追风的少年", "清晨的露珠",
            "远方的云朵", "甜甜的橘子", "自由的飞鸟", "可爱的熊猫", "努力的蜜蜂", "阳光的海豚"};

    private NameData() {
    }

    public static synchronized NameData getInstance() {
        if (instance == null) {
            instance = new NameData();
        }
        return instance;
    }

    /**
     * 随机取一个昵称
     */
    public String getRandomName() {
        return names[random.nextInt(names.length)];
    }

    /**
     * 返回 [0, bound) 之间的随机数
     */
    public int getRandomNumber(int bound) {
        // Random.nextInt throws IllegalArgumentException when bound is 0 or negative.
        return random.nextInt(bound);
    }
}
