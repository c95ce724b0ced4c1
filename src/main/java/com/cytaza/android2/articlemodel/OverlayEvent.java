/*
 * Describes a container swipe event, vertical or horizontal; the handler it triggers, scroll or
 * changeState; and whether its direction is reversed, which is off by default.
 */
package com.cytaza.android2.articlemodel;

public class OverlayEvent {

	public enum Type {
		VERTICAL_SWIPE("verticalSwipe"),
		HORIZONTAL_SWIPE("horizontalSwipe");

		private String _name;

		private Type(String name) {
			_name = name;
		}

		@Override
		public String toString() {
			return _name;
		}

		public static Type fromString(String value) {
			if (value != null) {
				for (Type type : Type.values()) {
					// Case-sensitive, so "verticalSwipe" matches but "verticalswipe" throws
					// IllegalArgumentException.
					if (value.equals(type.toString())) {
						return type;
					}
				}
			}

			throw new IllegalArgumentException("Unknown container event type");
		}
	};

	public enum Handler {
		SCROLL("scroll"),
		CHANGE_STATE("changeState");

		private String _name;

		private Handler(String name) {
			_name = name;
		}

		@Override
		public String toString() {
			return _name;
		}

		public static Handler fromString(String value) {
			if (value != null) {
				for (Handler handler : Handler.values()) {
					// Same exact-match rule as Type, so "changestate" throws, and null throws
					// rather than giving a default.
					if (value.equals(handler.toString())) {
						return handler;
					}
				}
			}

			throw new IllegalArgumentException("Unknown container event handler");
		}
	}

	public Handler handler;
	public Type type;
	public boolean reverseDirection = false;
}
