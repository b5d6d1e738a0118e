// Stand-in for the Estimote SDK: only the members this project calls (used as a type only).
package com.estimote.coresdk.recognition.packets;

public class Beacon {
}
