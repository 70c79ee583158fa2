/*
 * Reads level elements from an XML pull parser into reusable builders. Each method first steps
 * past the current event. It then walks events until the end tag of its own element ("oo", "psgr"
 * or "building"), filling the builder from the text of known child tags and passing over unknown
 * ones. parsePassenger also builds a Mission from a nested mission element, adding its components
 * and then the destination. It takes the fare and maximum tip from the mission's difficulty when
 * the element gave no value for them. Each method returns with the parser on its element's end
 * tag.
 */
package com.qualevo.android.galataxi;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class LevelXmlParser {
	public static void parseObject(XmlPullParser parser, MoonBuilder builder) throws IOException, XmlPullParserException {
		// Clears the shared builder before reading. Any field whose tag is absent keeps whatever
		// reset leaves in it.
		builder.reset();
		parser.next();
		// Only the closing oo tag ends the loop, so end tags of the child elements pass through. A
		// non-numeric value throws NumberFormatException out of the method.
		while (parser.getEventType() != XmlPullParser.END_TAG || !parser.getName().equals("oo")) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				if(parser.getName().equals("radius")) {
					// The value is read only when the very next event is TEXT. An empty element
					// yields END_TAG instead and leaves the builder's value unchanged.
					if (parser.next() == XmlPullParser.TEXT) {
						String value = parser.getText();
						float radius = Float.parseFloat(value);
						builder.setBaseRadius(radius);
					}
				} else if(parser.getName().equals("type")) {
					if (parser.next() == XmlPullParser.TEXT) {
						String value = parser.getText();
						int type = Integer.parseInt(value);
						builder.setMoonType(type);
					}
				} else if(parser.getName().equals("dir")) {
					if (parser.next() == XmlPullParser.TEXT) {
						String value = parser.getText();
						// Only the value 1 sets reversed. 0 or any other integer clears it.
						boolean isReversed = Integer.parseInt(value) == 1;
						builder.setReversed(isReversed);
					}
				} else if(parser.getName().equals("speedlevel")) {
					if (parser.next() == XmlPullParser.TEXT) {
						String value = parser.getText();
						int speedLevel = Integer.parseInt(value);
						builder.setSpinStep(speedLevel);
					}
				} else if(parser.getName().equals("startangle")) {
					if (parser.next() == XmlPullParser.TEXT) {
						String value = parser.getText();
						float angle = Float.parseFloat(value);
						builder.setStartAngle(angle);
					}
				}
			}
			// Advances past every event, including the TEXT or END_TAG that an inner next() has
			// just reached.
			parser.next();
		}
	}

	/**
	 * Fills the vehicle from a psgr element, and uses the mission builder to create the
	 * passenger's Mission.
	 */
	public static void parsePassenger(XmlPullParser parser, VehicleBuilder vehicle, MissionBuilder mission) throws IOException, XmlPullParserException {
		boolean tipSet;
		boolean fareSet;
		// Only the vehicle is reset here. The mission builder is emptied only by a time tag, so
		// without one the previous passenger's stops remain and new ones are added after them.
		vehicle.reset();
		try {
			// These flags record whether the element set fare and maxtip, so the difficulty-based
			// defaults below do not overwrite them.
			fareSet = false;
			tipSet = false;
			parser.next();
			while (parser.getEventType() != XmlPullParser.END_TAG || !parser.getName().equals("psgr")) {
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					String name = parser.getName();
					if(name.equals("type")) {
						if (parser.next() == XmlPullParser.TEXT) {
							String value = parser.getText();
							int type = Integer.parseInt(value);
							vehicle.setKind(type);
						}
					} else if(name.equals("dir")) {
						if (parser.next() == XmlPullParser.TEXT) {
							String value = parser.getText();
							boolean isReversed = Integer.parseInt(value) == 1;
							vehicle.setReversed(isReversed);
						}
					} else if(name.equals("startangle")) {
						if (parser.next() == XmlPullParser.TEXT) {
							String value = parser.getText();
							float angle = Float.parseFloat(value);
							vehicle.setStartAngle(angle);
						}
					} else if(name.equals("fare")) {
						if (parser.next() == XmlPullParser.TEXT) {
							String fare = parser.getText();
							vehicle.setFare(Integer.parseInt(fare));
							fareSet = true;
						}
					} else if(name.equals("maxtip")) {
						if (parser.next() == XmlPullParser.TEXT) {
							String maxTip = parser.getText();
							vehicle.setMaxTip(Integer.parseInt(maxTip));
							tipSet = true;
						}
					} else if(name.equals("speedlevel")) {
						if (parser.next() == XmlPullParser.TEXT) {
							String speed = parser.getText();
							vehicle.setSpeed(Integer.parseInt(speed));
						}
					} else if(name.equals("mission")) {
						// -1 means no destination tag was seen.
						int destination = -1;
						parser.next();
						// The inner loops share the one parser. Each stops on its own end tag, and
						// the outer loop's next() then moves past that tag.
						while (parser.getEventType() != XmlPullParser.END_TAG || !parser.getName().equals("mission")) {
							if (parser.getEventType() == XmlPullParser.START_TAG) {
								if(parser.getName().equals("time")) {
									if (parser.next() == XmlPullParser.TEXT) {
										String limit = parser.getText();
										// Sets the time limit and also empties the stop list, so a
										// time tag placed after components discards them.
										mission.resetWithTimeLimit(Long.parseLong(limit));
									}
								} else if(parser.getName().equals("destination")) {
									if (parser.next() == XmlPullParser.TEXT) {
										String dest = parser.getText();
										destination = Integer.parseInt(dest);
									}
								} else if(parser.getName().equals("component")) {
									int viewDuration;
									float viewDistance;
									int componentType;
									int objectIndex;
									int objectType;
									parser.next();
									// Each component starts from zeros, so any omitted child tag
									// adds 0 for that value.
									viewDuration = 0;
									viewDistance = 0;
									componentType = 0;
									objectIndex = 0;
									objectType = 0;
									while (parser.getEventType() != XmlPullParser.END_TAG || !parser.getName().equals("component")) {
										if (parser.getEventType() == XmlPullParser.START_TAG) {
											if(parser.getName().equals("type")) {
												if (parser.next() == XmlPullParser.TEXT) {
													String action = parser.getText();
													componentType = Integer.parseInt(action);
												}
											} else if(parser.getName().equals("objecttype")) {
												if (parser.next() == XmlPullParser.TEXT) {
													String value = parser.getText();
													objectType = Integer.parseInt(value);
												}
											} else if(parser.getName().equals("objectindex")) {
												if (parser.next() == XmlPullParser.TEXT) {
													String index = parser.getText();
													objectIndex = Integer.parseInt(index);
												}
											} else if(parser.getName().equals("viewdistance")) {
												if (parser.next() == XmlPullParser.TEXT) {
													String distance = parser.getText();
													viewDistance = Float.parseFloat(distance);
												}
											} else if(parser.getName().equals("viewduration")) {
												if (parser.next() == XmlPullParser.TEXT) {
													String duration = parser.getText();
													float durationFloat = Float.parseFloat(duration);
													// Scaled by 1000 and truncated toward zero: 1.5
													// becomes 1500 and 0.0004 becomes 0.
													viewDuration = (int)(durationFloat * 1000);
												}
											}
										}
										parser.next();
									}
									// Added at the component's end tag. addComponent ignores it
									// once 16 entries are stored.
									mission.addComponent(componentType, objectType, objectIndex, viewDistance, viewDuration);
								}
							}
							parser.next();
						}
						// The destination is added after all components, so it becomes the last
						// stop unless the builder already holds 16 entries.
						if (destination != -1) {
							mission.addDestination(destination);
						}
						// Mission copies the builder's current entries into its own stops, so the
						// builder can be reused for the next passenger.
						Mission missionParam = new Mission(mission);
						// This default depends on tag order: a fare tag placed after mission still
						// replaces it later.
						if (!fareSet) {
							int difficulty = Mission.difficulty(missionParam);
							int fare;
							// Difficulty 1 gives 3000, difficulty 2 gives 2000, and difficulty 0
							// (a single stop) gives 1000.
							switch (difficulty) {
								case 1:
									fare = 3000;
									break;
								case 2:
									fare = 2000;
									break;
								default:
									fare = 1000;
									break;
							}
							vehicle.setFare(fare);
						}
						if (!tipSet) {
							// Maximum tip uses the same difficulty table as the fare.
							int difficulty = Mission.difficulty(missionParam);
							int maxTip;
							switch (difficulty) {
								case 1:
									maxTip = 3000;
									break;
								case 2:
									maxTip = 2000;
									break;
								default:
									maxTip = 1000;
									break;
							}
							vehicle.setMaxTip(maxTip);
						}
						vehicle.setMission(missionParam);
					}
				}
				parser.next();
			}
		} catch (Throwable e) {
			throw e;
		}
	}

	public static void parseBuilding(XmlPullParser parser, BuildingBuilder builder) throws IOException, XmlPullParserException {
		// Only reversed is cleared, which overrides the true set by the BuildingBuilder
		// constructor. Type and angle keep their previous values when their tags are absent.
		builder.clearReversed();
		parser.next();
		while (parser.getEventType() != XmlPullParser.END_TAG || !parser.getName().equals("building")) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				if(parser.getName().equals("type")) {
					if (parser.next() == XmlPullParser.TEXT) {
						String value = parser.getText();
						int type = Integer.parseInt(value);
						builder.buildingType = type;
					}
				} else if(parser.getName().equals("angle")) {
					if (parser.next() == XmlPullParser.TEXT) {
						String value = parser.getText();
						float angle = Float.parseFloat(value);
						builder.setStartAngle(angle);
					}
				}
			}
			parser.next();
		}
	}
}
