package ui.draw;

/**
 * Line decorations that can be drawn; NONE means no line is drawn.
 */
public enum LineStyle {
    NONE,        // 无线条
    LINE,        // 实线
    DOUBLE_LINE, // 双线
    WAVY_LINE;   // 波浪线
}
