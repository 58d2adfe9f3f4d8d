package kr.co.torsafen.gifcook;

public final class R {
}
