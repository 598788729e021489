/*
 * Contract for drawables that accept an alpha and a scale factor.
 */
package ui.draw;

public interface Transformable {
    void setAlpha(int alpha); // 设置透明度
    void setScale(float scale); // 设置放大倍数
}
