// Stand-in for Minecraft's MouseButtonEvent: where, in GUI coordinates, and which button (0 left,
// 1 right, 2 middle).
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {}
