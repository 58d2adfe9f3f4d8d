package kr.co.torsafen.gifcook.billing;

/**
 * 결제 처리 객체의 표지 인터페이스. BillingManager가 구현한다.
 */
public interface BillingService {
}
